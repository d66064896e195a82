// Stand-in for the QQ (GDT) ad SDK's entry class: not the real SDK, a plain placeholder that lets the app's ad code run.
package com.qq.e.comm.managers;

import android.content.Context;

import com.qq.e.comm.util.AdError;

public class GDTAdSdk {
    /** When set, every load answers with this error instead of an ad; a run sets it with -Dqq.error=CODE:MESSAGE. */
    public static AdError failWith = null;

    static {
        String error = System.getProperty("qq.error");
        if (error != null)
            failWith = new AdError(Integer.parseInt(error.split(":", 2)[0]), error.split(":", 2)[1]);
    }

    public static void initWithoutStart(Context context, String appId) {
    }
}
