/*
 * Checks the store-specific behaviour of GameSdk: the market type each device maker maps to, the
 * vivo login and real-name checks, the OPPO game center start and the back key. runAs sets the
 * maker and the CHANNEL meta-data, then builds a CoronaActivity whose startup runs that store's
 * path. Tests then move the looper clock and read toasts, dialogs and static fields of the SDK
 * classes. freshProcess is called again inside a test to reset those fields between rounds.
 */
package com.pelmedex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;

import com.ansca.corona.CoronaActivity;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

public class GameSdkTest extends RobolectricCase {
    /**
     * Both values are set before the activity is built, because the activity's startup is where
     * the store path is chosen.
     */
    private CoronaActivity runAs(String maker, int channel) {
        ShadowBuild.setManufacturer(maker);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("CHANNEL", channel);
        return Robolectric.buildActivity(CoronaActivity.class).setup().get();
    }

    private static boolean back(CoronaActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Returns what the up event's dispatch returned, which is true when the key was consumed.
        return activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void makerOfTheDevice() {
        String[] makers = {"OPPO", "realme", "HUAWEI", "vivo", "HONOR", "Xiaomi", "samsung"};
        // Paired by index: OPPO and realme give 1, HUAWEI 2, vivo 3, HONOR 4, Xiaomi 5, and any
        // other maker 0. The maker is used as the failure message.
        int[] types = {1, 1, 2, 3, 4, 5, 0};
        for (int i = 0; i < makers.length; i++) {
            ShadowBuild.setManufacturer(makers[i]);
            assertEquals(makers[i], types[i], GameSdk.getMarketType(app));
        }
    }

    @Test
    public void vivoLoginEndsVerifiedOnceInitialised() {
        VivoUnionSDK.realNameVerified = true;
        runAs("vivo", 3);
        idle(1000);
        assertEquals("实名制认知成功", ShadowToast.getTextOfLatestToast());
        // A second start in the same process does not initialise the vivo SDK again, so initCount
        // stays 1.
        runAs("vivo", 3);
        idle(1000);
        assertEquals(1, VivoUnionSDK.initCount);
    }

    @Test
    public void unverifiedAccountFillsInAndQuitsUnlessVerified() throws Exception {
        String[] toasts = {"用户已实名制", "实名制成功", "实名制失败", "实名状态未知", "apk版本不支持，请去应用商店更新vivo服务安全插件", "非vivo手机不支持"};
        // The status indexes the toasts. Statuses 0 and 1 let the game go on, and 2 and above end
        // the process with status 1.
        for (int status = 0; status < toasts.length; status++) {
            // Each round starts from reset static fields, because the @Before reset runs only once
            // per test.
            freshProcess();
            VivoUnionSDK.fillRealNameStatus = status;
            runAs("vivo", 3);
            if (status < 2)
                idle(1000);
            else
                assertEquals(1, assertThrows(ExitTrap.Exit.class, () -> idle(1000)).status);
            assertTrue(toasts[status], ShadowToast.showedToast(toasts[status]));
        }
    }

    @Test
    public void cancelledLoginQuitsOnlyWhenRealNameIsRequired() throws Exception {
        VivoUnionSDK.loginCancelled = true;
        runAs("vivo", 3);
        assertThrows(ExitTrap.Exit.class, () -> idle(1000));
        freshProcess();
        VivoUnionSDK.loginCancelled = true;
        // With vivo_must_realname false, a cancelled login only shows a toast instead of ending
        // the process.
        prefs().edit().putBoolean("vivo_must_realname", false).commit();
        runAs("vivo", 3);
        idle(1000);
        assertEquals("请登录账号并完成实名认证", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oppoStartInitialisesTheGameCenter() {
        runAs("OPPO", 1);
        // One-element array so the callback can store its answer; an answer holding ssoid shows
        // the game center was started.
        String[] answer = {null};
        GameCenterSDK.getInstance().doGetTokenAndSsoid(new ApiCallback() {
            public void onSuccess(String result) {
                answer[0] = result;
            }

            public void onFailure(String message, int code) {
                answer[0] = message;
            }
        });
        idle(0);
        assertTrue(answer[0], answer[0].contains("ssoid"));
    }

    @Test
    public void backKeyPerStore() {
        CoronaActivity vivo = runAs("vivo", 3);
        assertTrue(back(vivo));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(vivo.isFinishing());
        // The OPPO path is taken here with a lower-case maker and channel 1.
        CoronaActivity oppo = runAs("oppo", 1);
        assertTrue(back(oppo));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(oppo.isFinishing());
        CoronaActivity other = runAs("samsung", 0);
        // Back on another store is consumed without finishing the activity, and GameSdk does not
        // consume a key other than back.
        assertTrue(back(other));
        assertFalse(other.isFinishing());
        assertFalse(GameSdk.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP), other));
    }
}
