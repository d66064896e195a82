// Part of the TT ad SDK stand-in (not the real SDK): the plain view that stands where an ad would show.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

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
}
