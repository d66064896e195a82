// Stand-in for the TT ad SDK's splash ad: not the real SDK. Shows a placeholder, reports the show and
// closes after a short countdown.
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

public class CSJSplashAd {
    static final int SHOW_MILLIS = 3000;

    private final String codeId;
    private SplashAdListener listener;

    CSJSplashAd(String codeId) {
        this.codeId = codeId;
    }

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public void showSplashView(ViewGroup container) {
        View view = Placeholder.create(container.getContext(), "开屏广告", codeId);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listener.onSplashAdShow(this);
        Placeholder.MAIN.postDelayed(() -> {
            container.removeView(view);
            listener.onSplashAdClose(this, 1);
        }, SHOW_MILLIS);
    }
}
