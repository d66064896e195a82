// Stand-in for the QQ ad SDK's banner view: not the real SDK. loadAD answers on the main looper and
// fills the view with a placeholder whose close mark removes the banner and reports onADClosed.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.Placeholder;

public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private final UnifiedBannerADListener listener;
    private boolean destroyed = false;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        Placeholder.answerLoad(() -> destroyed, listener::onNoAD, () -> {
            removeAllViews();
            addView(Placeholder.create(getContext(), "Banner", posId), LayoutParams.MATCH_PARENT, 150);
            TextView close = new TextView(getContext());
            close.setText("×");
            close.setTextColor(Color.WHITE);
            close.setTextSize(24);
            close.setPadding(16, 0, 16, 0);
            close.setOnClickListener(v -> {
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null)
                    parent.removeView(this);
                listener.onADClosed();
            });
            addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
            listener.onADReceive();
            listener.onADExposure();
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
