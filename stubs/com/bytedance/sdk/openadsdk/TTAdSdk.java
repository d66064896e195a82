// Stand-in for the TT (Pangle/CSJ) ad SDK's entry class: not the real SDK, a plain placeholder that lets the app's ad code run.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    /** When set, every load answers with this error instead of an ad; a run sets it with -Dtt.error=CODE:MESSAGE. */
    public static CSJAdError failWith = null;

    static {
        String error = System.getProperty("tt.error");
        if (error != null)
            failWith = new CSJAdError(Integer.parseInt(error.split(":", 2)[0]), error.split(":", 2)[1]);
    }

    private static boolean ready = false;

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig config) {
        ready = config != null;
    }

    public static void start(Callback callback) {
        if (ready)
            callback.success();
        else
            callback.fail(4000, "init not called");
    }

    public static boolean isSdkReady() {
        return ready;
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }
}
