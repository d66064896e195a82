/*
 * Checks RSPlashActivity: the first-launch privacy page and its links, decline and accept, and
 * permission requests. It also checks the seeding of the game's data, OBB extraction, the splash
 * ad with its fallback between networks, and the start of CoronaActivity. launch builds the
 * activity and keeps it in splash; laterLaunch stores first_launch first, so the privacy page is
 * skipped. view, text, links and adText then read from the last activity built, and timed steps
 * move the main looper clock with idle.
 */
package com.pelmedex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ansca.corona.CoronaActivity;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

public class SplashTest extends RobolectricCase {
    private RSPlashActivity splash;

    private RSPlashActivity launch() {
        splash = Robolectric.buildActivity(RSPlashActivity.class).setup().get();
        return splash;
    }

    private RSPlashActivity laterLaunch() {
        // Any non-zero first_launch marks a later launch; the accept test shows the app stores it
        // only after acceptance.
        prefs().edit().putLong("first_launch", 1).commit();
        return launch();
    }

    private View view(String name) {
        return splash.findViewById(id(name));
    }

    private String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    private ClickableSpan[] links() {
        // The privacy links are the ClickableSpans of ta_splashcontent1.
        Spanned text = (Spanned) ((TextView) view("ta_splashcontent1")).getText();
        return text.getSpans(0, text.length(), ClickableSpan.class);
    }

    private String adText() {
        ViewGroup ads = (ViewGroup) view("ta_adlayout");
        // Null when the ad layout is empty, otherwise the first child's text.
        return ads.getChildCount() == 0 ? null : ((TextView) ads.getChildAt(0)).getText().toString();
    }

    @Test
    public void opensWithTitle() {
        launch();
        assertEquals("感谢您使用PelmedexAPP", text("ta_splashtitle"));
    }

    @Test
    public void firstLaunchShowsPrivacyPage() {
        launch();
        assertEquals(View.VISIBLE, view("ta_splashpermission").getVisibility());
        assertEquals(View.GONE, view("ta_adlayout").getVisibility());
        assertEquals(2, links().length);
        assertEquals("Pelmedex需要您授权一下权限来保证正常使用：存储空间权限，方便保存游戏的资源配置；"
                + "为了标识用户唯一性部分手机可能会需要获取设备信息权限以及Android ID", text("ta_splashcontent2"));
    }

    @Test
    public void privacyLinksOpenPagesAndStorePrivacy() {
        launch();
        // The first link opens the privacy page with ACTION_VIEW and also stores privacy true.
        links()[0].onClick(view("ta_splashcontent1"));
        Intent page = nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://docs.example/privacy/pelmedex.html", page.getDataString());
        assertTrue(prefs().getBoolean("privacy", false));
        links()[1].onClick(view("ta_splashcontent1"));
        assertEquals("http://docs.example/user/pelmedex.html", nextStarted().getDataString());
    }

    @Test
    public void declineStoresNothingAndAcceptStartsAds() {
        launch();
        // Declining finishes the splash and leaves first_launch unset, so the next launch is a
        // first launch again.
        view("ta_splashexit").performClick();
        assertTrue(splash.isFinishing());
        assertEquals(0, prefs().getLong("first_launch", 0));
        launch();
        // Accepting hides the page, stores first_launch and shows the TT splash ad.
        view("ta_splashok").performClick();
        idle(0);
        assertEquals(View.GONE, view("ta_splashpermission").getVisibility());
        assertNotEquals(0, prefs().getLong("first_launch", 0));
        assertEquals(View.VISIBLE, view("ta_adlayout").getVisibility());
        assertEquals("TT 开屏广告\nYOUR_TT_SPLASH_ID", adText());
    }

    @Test
    public void laterLaunchAsksPermissionsWhenRequiredAndGoesOn() {
        prefs().edit().putBoolean("require_permission", true).commit();
        laterLaunch();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // With require_permission true, a later launch asks for the storage and phone-state
        // permissions.
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                request.requestedPermissions);
        idle(0);
        // No ad appears until the request is answered, and even a denial of both (-1, -1) lets the
        // splash go on to its ad.
        assertNull(adText());
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {-1, -1});
        idle(0);
        assertNotNull(adText());

        prefs().edit().remove("LastCheckTimestamp").commit();
        // Once both are granted, a new launch asks for nothing and shows its ad.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        laterLaunch();
        idle(0);
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertNotNull(adText());
    }

    @Test
    public void firstLaunchSeedsGameData() {
        launch();
        SharedPreferences game = app.getSharedPreferences("com.pelmedex.v2.playerprefs", 0);
        // The first launch seeds prompt_sign_in 1 and a non-empty LOCAL_DATA in the game's
        // preferences; a later launch leaves the cleared file empty.
        assertEquals(1, game.getInt("prompt_sign_in", 0));
        assertFalse(game.getString("LOCAL_DATA", "").isEmpty());
        game.edit().clear().commit();
        laterLaunch();
        assertTrue(game.getAll().isEmpty());
    }

    @Test
    public void obbIsExtractedKeptRenamedOrDeleted() throws Exception {
        byte[] asset;
        try (InputStream in = app.getAssets().open("main.obb")) {
            asset = in.readAllBytes();
        }
        File target = new File(app.getObbDir(), "main.12.com.pelmedex.obb");
        laterLaunch();
        idle(0);
        // The asset is copied byte for byte to main.12.com.pelmedex.obb in the OBB folder.
        assertArrayEquals(asset, Files.readAllBytes(target.toPath()));

        byte[] sameSize = new byte[asset.length];
        File older = new File(app.getObbDir(), "main.11.com.pelmedex.obb");
        File stray = new File(app.getObbDir(), "patch.11.com.pelmedex.obb");
        // Next to a 1-byte target lie an older main file of the asset's size and an unrelated
        // patch file.
        Files.write(older.toPath(), sameSize);
        Files.write(stray.toPath(), new byte[3]);
        Files.write(target.toPath(), new byte[1]);
        laterLaunch();
        idle(0);
        // The target now holds the older file's bytes, and both other files are gone.
        assertArrayEquals(sameSize, Files.readAllBytes(target.toPath()));
        assertFalse(older.exists());
        assertFalse(stray.exists());
        // A third launch finds a target of the right size and keeps it.
        laterLaunch();
        idle(0);
        assertArrayEquals(sameSize, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void failedExtractionShowsStorageErrorAndStays() {
        // Reset drops the shared storage added by freshProcess, so the extraction fails.
        ShadowEnvironment.reset();
        laterLaunch();
        idle(10000);
        // The title shows the storage error and the game is never started, even after 10 s.
        assertEquals("存储空间不足，启动失败，请确保有足够内存空间", text("ta_splashtitle"));
        assertNull(nextStarted());
    }

    @Test
    public void gameNoticeShows() {
        laterLaunch();
        assertEquals(View.VISIBLE, view("ta_splashgame").getVisibility());
    }

    @Test
    public void splashAdEndsAndGameStartsOnce() {
        laterLaunch();
        idle(2900);
        // No game is started at 2900 ms; by 12900 ms the game has started with CLEAR_TOP and
        // NEW_TASK, the splash is finishing, and no second start follows.
        assertNull(nextStarted());
        idle(10000);
        Intent game = nextStarted();
        assertEquals(CoronaActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, game.getFlags());
        assertTrue(splash.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void splashAdFallsBackOnceToTheOtherNetwork() {
        // A QQ choice for the splash, with QQ failing, falls back to TT.
        prefs().edit().putInt("ad_type_splash", AdInstanceImpl.QQ_ADTYPE).commit();
        GDTAdSdk.failWith = new AdError(5004, "no fill");
        laterLaunch();
        idle(0);
        assertEquals("TT 开屏广告\nYOUR_TT_SPLASH_ID", adText());
        prefs().edit().remove("ad_type_splash").commit();
        GDTAdSdk.failWith = null;
        // With no choice stored the TT ad is tried first; when it fails, the QQ ad shows and the
        // game waits for it.
        TTAdSdk.failWith = new CSJAdError(40000, "no fill");
        laterLaunch();
        idle(0);
        assertEquals("QQ 开屏广告\nYOUR_QQ_SPLASH_ID", adText());
        assertNull(nextStarted());
        // With both networks failing there is no ad, and the game starts at once.
        GDTAdSdk.failWith = new AdError(5004, "no fill");
        laterLaunch();
        idle(0);
        assertNull(adText());
        assertNotNull(nextStarted());
    }

    @Test
    public void noAdOrNoAnswerStillEndsTheSplash() throws Exception {
        // With no-ads bought, no ad is loaded and the game starts straight away.
        prefs().edit().putBoolean(AdInstanceImpl.NO_ADS_PURCHASED, true).commit();
        laterLaunch();
        idle(0);
        assertNull(adText());
        assertNotNull(nextStarted());
        prefs().edit().remove(AdInstanceImpl.NO_ADS_PURCHASED).commit();
        ActivityController<RSPlashActivity> controller = Robolectric.buildActivity(RSPlashActivity.class).create();
        // The ad network never answers.
        ((Handler) ReflectionHelpers.getStaticField(Class.forName("com.bytedance.sdk.openadsdk.Placeholder"), "MAIN"))
                .removeCallbacksAndMessages(null);
        controller.start().resume().visible();
        // Without an answer the splash still ends: there is no game at 5900 ms, and the game has
        // started by 6900 ms.
        idle(5900);
        assertNull(nextStarted());
        idle(1000);
        assertNotNull(nextStarted());
    }
}
