// Part of the TT ad SDK stand-in (not the real SDK): the plain view that stands where an ad would show.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import java.util.function.Consumer;

class Placeholder {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    static TextView create(Context context, String kind, String codeId) {
        TextView view = new TextView(context);
        view.setText("TT " + kind + "\n" + codeId);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
        return view;
    }

    /** Answers a load on the main looper: with TTAdSdk.failWith as it was at the load when that is set, else with the ad. */
    static void answerLoad(Consumer<CSJAdError> fail, Runnable fill) {
        final CSJAdError error = TTAdSdk.failWith;
        MAIN.post(() -> {
            if (error != null)
                fail.accept(error);
            else
                fill.run();
        });
    }
}
