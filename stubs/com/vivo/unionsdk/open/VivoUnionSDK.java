// Stand-in for the vivo union SDK (vivo account sign-in, real-name check, exit dialog): not the real
// SDK, a plain placeholder that lets the app's store code run. Answers come on the main looper, for a
// local account; the public static settings choose what the account answers, and a run sets them with
// -Dvivo.realNameVerified=true, -Dvivo.fillRealNameStatus=N and -Dvivo.loginCancelled=true.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class VivoUnionSDK {
    /** Whether the local account has passed the real-name check. */
    public static boolean realNameVerified = Boolean.getBoolean("vivo.realNameVerified");
    /** The status that the real-name fill-in flow answers. */
    public static int fillRealNameStatus = Integer.getInteger("vivo.fillRealNameStatus", 1);
    /** When set, login answers that the user cancelled it. */
    public static boolean loginCancelled = Boolean.getBoolean("vivo.loginCancelled");
    /** How many times initSdk was called in this process. */
    public static int initCount = 0;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static VivoAccountCallback accountCallback = null;

    public static void initSdk(Context context, String appId, boolean debug, VivoConfigInfo info) {
        initCount++;
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void login(Activity activity) {
        final VivoAccountCallback callback = accountCallback;
        MAIN.post(() -> {
            if (loginCancelled || initCount == 0)
                callback.onVivoAccountLoginCancel();
            else
                callback.onVivoAccountLogin("vivo-local", "local-" + activity.getPackageName(), UUID.randomUUID().toString());
        });
    }

    public static void getRealNameInfo(Activity activity, VivoRealNameInfoCallback callback) {
        MAIN.post(() -> callback.onGetRealNameInfoSucc(realNameVerified, realNameVerified ? 18 : 0));
    }

    public static void fillRealNameInfo(Activity activity, FillRealNameCallback callback) {
        MAIN.post(() -> callback.onRealNameStatus(fillRealNameStatus));
    }

    public static void exit(Activity activity, VivoExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", (dialog, which) -> callback.onExitConfirm())
                .setNegativeButton("取消", (dialog, which) -> callback.onExitCancel())
                .show();
    }
}
