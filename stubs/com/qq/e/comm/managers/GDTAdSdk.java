// Stand-in for the QQ (GDT) ad SDK's entry class: not the real SDK, a plain placeholder that lets the app's ad code run.
package com.qq.e.comm.managers;

import android.content.Context;

import com.qq.e.comm.util.AdError;

public class GDTAdSdk {
    /** When set, every load answers with this error instead of an ad. */
    public static AdError failWith = null;

    public static void initWithoutStart(Context context, String appId) {
    }
}
