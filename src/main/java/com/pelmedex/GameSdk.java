/*
 * Connects device-specific game-center SDKs to an Android activity. initGameSdk picks the vivo or
 * OPPO path from the manufacturer code and from the channel given by AdInstanceImpl, and
 * dispatchKeyEvent sends the back key to the matching exit dialog. On the vivo path, initVivo
 * stores the activity, initializes the SDK and logs in one second later; the account callback then
 * checks real-name status and may open the fill-in flow. Login cancel, logout and every fill-in
 * result call scheduleRealNameCheck, which posts a main-thread message whose handler quits the
 * process unless verification succeeded or a stored preference waives it. All state is held in
 * static fields shared by these callbacks.
 */
package com.pelmedex;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.vivo.unionsdk.open.FillRealNameCallback;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSdk {
    private static String logTag = "AdInstanceImpl";
    /**
     * Set only in initVivo, so the callbacks and the handler depend on initVivo having run first.
     */
    private static Activity currentActivity;
    // Quits the game when real-name verification is required but has not succeeded
    private static Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // The preference defaults to true, so the process exits unless verification succeeded
            // or the preference was explicitly stored as false.
            if (GameSdk.realNameVerified || !GameSdk.currentActivity.getSharedPreferences(GameSdk.currentActivity.getPackageName(), Context.MODE_PRIVATE).getBoolean("vivo_must_realname", true)) {
                return;
            }
            Toast.makeText(GameSdk.currentActivity, "实名制失败，退出游戏", Toast.LENGTH_LONG).show();
            Runtime.getRuntime().exit(1);
        }
    };
    /**
     * Starts true so the first initVivo call passes its guard; initVivoSdk then overwrites it from
     * the "process_vivo" preference, so a stored false blocks later initVivo calls.
     */
    private static boolean processVivo = true;
    private static boolean vivoInitialized = false;
    private static String vivoOpenId = "";
    /**
     * Stops initVivo from scheduling a second login while one is in flight; only
     * scheduleRealNameCheck clears it.
     */
    private static boolean vivoLoginPending = false;
    private static boolean realNameVerified = false;
    /**
     * After login, real-name status is queried; a failed query or a not-real-name result opens the
     * fill-in flow, whose callback then schedules the exit check.
     */
    private static VivoAccountCallback vivoAccountCallback = new VivoAccountCallback() {
        public void onVivoAccountLogin(String name, String openId, String authToken) {
            GameSdk.vivoOpenId = openId;
            VivoUnionSDK.getRealNameInfo(GameSdk.currentActivity, new VivoRealNameInfoCallback() {
                public void onGetRealNameInfoFailed() {
                    VivoUnionSDK.fillRealNameInfo(GameSdk.currentActivity, GameSdk.fillRealNameCallback);
                }

                public void onGetRealNameInfoSucc(boolean isRealName, int age) {
                    if (isRealName) {
                        GameSdk.realNameVerified = true;
                        Toast.makeText(GameSdk.currentActivity, "实名制认知成功", Toast.LENGTH_SHORT).show();
                    } else {
                        VivoUnionSDK.fillRealNameInfo(GameSdk.currentActivity, GameSdk.fillRealNameCallback);
                        Toast.makeText(GameSdk.currentActivity, "请完成实名认证", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        public void onVivoAccountLoginCancel() {
            GameSdk.scheduleRealNameCheck();
            Toast.makeText(GameSdk.currentActivity, "请登录账号并完成实名认证", Toast.LENGTH_SHORT).show();
        }

        public void onVivoAccountLogout(int requestCode) {
            Toast.makeText(GameSdk.currentActivity, "请登录账号并完成实名认证", Toast.LENGTH_SHORT).show();
            GameSdk.scheduleRealNameCheck();
        }
    };
    private static FillRealNameCallback fillRealNameCallback = new FillRealNameCallback() {
        // Status 0 or 1 marks the user verified; 2 to 5 only show a toast, so realNameVerified
        // stays false unless an earlier result had set it.
        public void onRealNameStatus(int status) {
            if (status != 0) {
                if (status != 1) {
                    if (status == 2) {
                        Toast.makeText(GameSdk.currentActivity, "实名制失败", Toast.LENGTH_SHORT).show();
                    } else if (status == 3) {
                        Toast.makeText(GameSdk.currentActivity, "实名状态未知", Toast.LENGTH_SHORT).show();
                    } else if (status == 4) {
                        Toast.makeText(GameSdk.currentActivity, "apk版本不支持，请去应用商店更新vivo服务安全插件", Toast.LENGTH_SHORT).show();
                    } else if (status == 5) {
                        Toast.makeText(GameSdk.currentActivity, "非vivo手机不支持", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    GameSdk.realNameVerified = true;
                    Toast.makeText(GameSdk.currentActivity, "实名制成功", Toast.LENGTH_SHORT).show();
                }
            } else {
                GameSdk.realNameVerified = true;
                Toast.makeText(GameSdk.currentActivity, "用户已实名制", Toast.LENGTH_SHORT).show();
            }
            // Runs for every status, so a result of 2 leads the queued handler to quit the game
            // when the preference requires real-name verification.
            GameSdk.scheduleRealNameCheck();
        }
    };

    public static boolean dispatchKeyEvent(KeyEvent keyEvent, final Activity activity) {
        int keyCode = keyEvent.getKeyCode();
        int marketType = getMarketType(activity);
        int channel = AdInstanceImpl.getChannel(activity);
        // Only the back key is handled, and every other key is passed on by returning
        // false.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // The down action is consumed so that the exit flow runs once, on key up.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        // vivo devices on channel 3 get the SDK exit dialog, and only its confirm button finishes
        // the activity.
        if (marketType == 3 && channel == 3) {
            VivoUnionSDK.exit(activity, new VivoExitCallback() {
                public void onExitCancel() {
                }

                public void onExitConfirm() {
                    activity.finish();
                }
            });
        } else if (marketType == 1) {
            if (channel == 1) {
                GameCenterSDK.getInstance().onExit(activity, new GameExitCallback() {
                    public void exitGame() {
                        activity.finish();
                    }
                });
            }
            // On OPPO devices the key is consumed whatever the channel, but only channel 1 shows
            // the exit dialog.
            return true;
        }
        // Every other case also consumes the key, so back does not close the activity there, for
        // example on a device with market type 5.
        return true;
    }

    /**
     * Maps the manufacturer, ignoring case, to a market code: oppo or realme 1, huawei 2, vivo 3,
     * honor 4, xiaomi 5, anything else 0; the context is not read.
     */
    public static int getMarketType(Context context) {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer.equalsIgnoreCase("oppo") || manufacturer.equalsIgnoreCase("realme")) {
            return 1;
        }
        if (manufacturer.equalsIgnoreCase("huawei")) {
            return 2;
        }
        if (manufacturer.equalsIgnoreCase("vivo")) {
            return 3;
        }
        if (manufacturer.equalsIgnoreCase("honor")) {
            return 4;
        }
        return manufacturer.equalsIgnoreCase("xiaomi") ? 5 : 0;
    }

    private static void initVivoSdk(Activity activity) {
        int channel = AdInstanceImpl.getChannel(activity);
        processVivo = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getBoolean("process_vivo", true);
        if (!processVivo || channel != 3 || vivoInitialized) {
            return;
        }
        // Set before initSdk, so an exception thrown there is logged but initialization is not
        // retried.
        vivoInitialized = true;
        VivoConfigInfo vivoConfigInfo = new VivoConfigInfo();
        vivoConfigInfo.setPassPrivacy(true);
        try {
            Log.d(logTag, "int vivo sdk");
            VivoUnionSDK.initSdk(activity, "YOUR_VIVO_APP_ID", false, vivoConfigInfo);
        } catch (Exception e) {
            Log.d(logTag, String.valueOf(e.getMessage()));
        }
    }

    private static void scheduleRealNameCheck() {
        // Clearing the flag lets a later initVivo call start a new login.
        vivoLoginPending = false;
        // Removing pending messages keeps only one check queued, and posting it to the main looper
        // makes it run after the current callback returns.
        messageHandler.removeMessages(2);
        messageHandler.sendMessage(messageHandler.obtainMessage(2, currentActivity));
    }

    public static void initGameSdk(final Activity activity) {
        int marketType = getMarketType(activity);
        int channel = AdInstanceImpl.getChannel(activity);
        // Both the manufacturer code and the channel must match; any other combination initializes
        // no SDK.
        if (marketType == 3 && channel == 3) {
            initVivo(activity);
        } else if (marketType == 1 && channel == 1) {
            initOppo(activity);
        }
    }

    public static void initOppo(Activity activity) {
        // Checks only the manufacturer, not the channel, so direct callers skip the channel test
        // that initGameSdk applies.
        if (getMarketType(activity) != 1) {
            return;
        }
        GameCenterSDK.init("YOUR_OPPO_APP_SECRET", activity);
        GameCenterSDK.getInstance().doGetTokenAndSsoid(new ApiCallback() {
            public void onFailure(String message, int code) {
            }

            public void onSuccess(String result) {
                try {
                    // The result is parsed as JSON with "token" and "ssoid" fields, and a missing
                    // field or bad JSON is printed as a stack trace.
                    JSONObject jsonObject = new JSONObject(result);
                    jsonObject.getString("token");
                    jsonObject.getString("ssoid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void initVivo(final Activity activity) {
        if (getMarketType(activity) == 3 && processVivo && !vivoLoginPending) {
            vivoLoginPending = true;
            // Stored before the delayed login so the account and real-name callbacks have an
            // activity for their toasts and SDK calls.
            currentActivity = activity;
            initVivoSdk(activity);
            // Log in after a short delay so the SDK has finished initializing
            activity.getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    VivoUnionSDK.registerAccountCallback(activity, GameSdk.vivoAccountCallback);
                    VivoUnionSDK.login(activity);
                }
            }, 1000L);
        }
    }
}
