// Stand-in for the QQ ad SDK's splash ad: not the real SDK. fetchAdOnly answers on the main looper;
// showAd shows a placeholder, reports the show and is dismissed after a short countdown.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.Placeholder;

public class SplashAD {
    static final int SHOW_MILLIS = 3000;

    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;

    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAdOnly() {
        Placeholder.answerLoad(() -> false, listener::onNoAD,
                () -> listener.onADLoaded(System.currentTimeMillis() + 30 * 60 * 1000));
    }

    public void showAd(ViewGroup container) {
        View view = Placeholder.create(activity, "开屏广告", posId);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listener.onADPresent();
        listener.onADExposure();
        Placeholder.MAIN.postDelayed(() -> {
            container.removeView(view);
            listener.onADDismissed();
        }, SHOW_MILLIS);
    }
}
