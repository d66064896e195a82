// Part of the QQ ad SDK stand-in (not the real SDK): the plain view that stands where an ad would show.
package com.qq.e.comm.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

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
}
