// Stand-in for the OPPO game center SDK (sign-in token and exit dialog): not the real SDK, a plain
// placeholder that lets the app's store code run. Answers come on the main looper, for a local account.
package com.nearme.game.sdk;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class GameCenterSDK {
    private static final GameCenterSDK INSTANCE = new GameCenterSDK();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static String appSecret = null;

    public static void init(String appSecret, Context context) {
        GameCenterSDK.appSecret = appSecret;
    }

    public static GameCenterSDK getInstance() {
        return INSTANCE;
    }

    public void doGetTokenAndSsoid(ApiCallback callback) {
        final String secret = appSecret;
        MAIN.post(() -> {
            if (secret == null) {
                callback.onFailure("sdk not inited", 1001);
                return;
            }
            try {
                callback.onSuccess(new JSONObject().put("token", UUID.randomUUID().toString())
                        .put("ssoid", "local-" + Integer.toHexString(secret.hashCode())).toString());
            } catch (JSONException e) {
                callback.onFailure(e.getMessage(), 1002);
            }
        });
    }

    public void onExit(Activity activity, GameExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", (dialog, which) -> callback.exitGame())
                .setNegativeButton("取消", null)
                .show();
    }
}
