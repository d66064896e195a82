// Stand-in for the TT ad SDK's full-screen video ad: not the real SDK. Shows a placeholder over the
// activity, reports the show and closes after a short time.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class TTFullScreenVideoAd {
    static final int SHOW_MILLIS = 5000;

    private final String codeId;
    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd(String codeId) {
        this.codeId = codeId;
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String scenesName) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View view = Placeholder.create(activity, "全屏视频广告", codeId);
        content.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listener.onAdShow();
        Placeholder.MAIN.postDelayed(() -> {
            content.removeView(view);
            listener.onVideoComplete();
            listener.onAdClose();
        }, SHOW_MILLIS);
    }
}
