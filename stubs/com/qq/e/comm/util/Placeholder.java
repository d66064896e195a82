// Part of the QQ ad SDK stand-in (not the real SDK): the plain view that stands where an ad would show.
package com.qq.e.comm.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTAdSdk;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public class Placeholder {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static TextView create(Context context, String kind, String posId) {
        TextView view = new TextView(context);
        view.setText("QQ " + kind + "\n" + posId);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
        return view;
    }

    /**
     * Answers a load on the main looper, unless it was cancelled by then: with GDTAdSdk.failWith as it
     * was at the load when that is set, else with the ad.
     */
    public static void answerLoad(BooleanSupplier cancelled, Consumer<AdError> noAd, Runnable ad) {
        final AdError error = GDTAdSdk.failWith;
        MAIN.post(() -> {
            if (cancelled.getAsBoolean())
                return;
            if (error != null)
                noAd.accept(error);
            else
                ad.run();
        });
    }
}
