// Stand-in for the TT ad SDK's express (banner) ad: not the real SDK. render() hands back a placeholder
// view; a long press on it stands for the dislike dialog's choice.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * render() posts to the main looper, then reports one fixed 330 by 50 placeholder as rendered and
 * shown, with type 1 for shows and clicks.
 */
public class TTNativeExpressAd {
    private final Context context;
    private final String codeId;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;

    TTNativeExpressAd(Context context, String codeId) {
        this.context = context;
        this.codeId = codeId;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    /**
     * Ignored: the placeholder never rotates.
     */
    public void setSlideIntervalTime(int intervalTime) {
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.dislikeCallback = callback;
    }

    public void render() {
        Placeholder.MAIN.post(() -> {
            View view = Placeholder.create(context, "Banner", codeId);
            view.setOnClickListener(v -> listener.onAdClicked(v, 1));
            view.setOnLongClickListener(v -> {
                if (dislikeCallback != null)
                    dislikeCallback.onSelected(0, "不感兴趣", false);
                return true;
            });
            listener.onRenderSuccess(view, 330, 50);
            listener.onAdShow(view, 1);
        });
    }
}
