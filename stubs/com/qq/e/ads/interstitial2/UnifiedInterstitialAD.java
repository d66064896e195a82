// Stand-in for the QQ ad SDK's interstitial: not the real SDK. loadFullScreenAD answers on the main
// looper; showFullScreenAD shows a placeholder over the activity that closes after a short time, and
// close() closes it at once.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.Placeholder;

/**
 * The close timer acts only if this show's view is still the tracked one, so an earlier close()
 * stops it.
 */
public class UnifiedInterstitialAD {
    static final int SHOW_MILLIS = 5000;

    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private View shown = null;
    private boolean destroyed = false;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * The video settings here and below are ignored, since the placeholder plays no video.
     */
    public void setVideoOption(VideoOption option) {
    }

    public void setMinVideoDuration(int seconds) {
    }

    public void setMaxVideoDuration(int seconds) {
    }

    public void loadFullScreenAD() {
        Placeholder.answerLoad(() -> destroyed, listener::onNoAD, () -> {
            listener.onADReceive();
            listener.onRenderSuccess();
        });
    }

    public void showFullScreenAD(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        final View view = Placeholder.create(activity, "插屏广告", posId);
        view.setOnClickListener(v -> listener.onADClicked());
        content.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        shown = view;
        listener.onADOpened();
        listener.onADExposure();
        Placeholder.MAIN.postDelayed(() -> {
            if (shown == view)
                close();
        }, SHOW_MILLIS);
    }

    public void close() {
        if (shown == null)
            return;
        ((ViewGroup) shown.getParent()).removeView(shown);
        shown = null;
        listener.onADClosed();
    }

    public void destroy() {
        destroyed = true;
    }
}
