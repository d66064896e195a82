/*
 * Checks how the game screen fetches its daily ad settings over HTTP and decides whether ads may
 * show. It also checks how banners and interstitials are shown, closed and brought back, the
 * fallback from the TT network to the QQ one, and the no-ads purchase flow. Each test builds a
 * CoronaActivity with startGame, which keeps the controller in game so later steps can pause,
 * resume or destroy it, and so content and overlay can read its views. Timed ad events are driven
 * by moving the main looper's clock with idle. Results are read back from the app's shared
 * preferences and from the activity's banner, no-ads and content views.
 */
package com.pelmedex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ansca.corona.CoronaActivity;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.pelmedex.wxapi.WXPayEntryActivity;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AdLayerTest extends RobolectricCase {
    /**
     * Set by startGame and replaced on each call; content and overlay read the activity it holds,
     * so they only work after startGame.
     */
    private ActivityController<CoronaActivity> game;

    /**
     * Runs the activity through create, start, resume and visible, then runs what is already due
     * on the main looper, so ad work posted during startup is done before any assert.
     */
    private CoronaActivity startGame() {
        game = Robolectric.buildActivity(CoronaActivity.class).setup();
        idle(0);
        return game.get();
    }

    private ViewGroup content() {
        return game.get().findViewById(android.R.id.content);
    }

    /** The text of the ad placeholder shown over the game, or null. */
    private String overlay() {
        ViewGroup content = content();
        // The placeholder is looked for as the last, topmost child of the content view; with no
        // children getChildAt(-1) gives null, and so does the result.
        View top = content.getChildAt(content.getChildCount() - 1);
        return top instanceof TextView ? ((TextView) top).getText().toString() : null;
    }

    @Test
    public void dailyConfigIsFetchedOnceAndABadAnswerChangesNothing() throws Exception {
        List<String> asked = new ArrayList<>();
        // One-element array so the handler sees a new body set later in the test; the keys of this
        // JSON are the ones checked in the preferences below, for example ad_type 1 stored under
        // ADTYPE as QQ_ADTYPE.
        String[] answer = {"{\"ad_switch\":0,\"pur_swt\":2,\"ad_type\":1,\"require_permission\":true,\"qq_app_key\":\"k\",\"qq_banner_id\":\"b\"}"};
        // Port 0 lets the system choose a free port, which is read back below for the proxy
        // setting.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // These properties route the app's plain HTTP requests through the local server as a
        // proxy, which is why the recorded request URI is the full absolute URL.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            startGame();
            // Exactly one request is made at start, and it carries the device id from getUniqueId.
            assertEquals(List.of("http://ads.example/download/active.php?pr=pelmedex&ch=0&sdk=6&active=0&sd="
                    + AdInstanceImpl.getUniqueId(app) + "&pc=0"), asked);
            assertEquals(1, prefs().getInt("active_day", 0));
            assertEquals(0, prefs().getInt("ad_switch", -1));
            assertEquals(2, prefs().getInt(AdInstanceImpl.PURCHASE_SWITCH, 0));
            assertEquals(AdInstanceImpl.QQ_ADTYPE, prefs().getInt(AdInstanceImpl.ADTYPE, 0));
            assertTrue(prefs().getBoolean("require_permission", false));
            assertEquals("b", prefs().getString("qq_banner_id", ""));
            // While LastCheckTimestamp is still stored, a pause and resume does not fetch again.
            game.pause().resume();
            idle(0);
            assertEquals(1, asked.size());

            // A body that is not JSON, fetched once LastCheckTimestamp is removed, still moves
            // active_day from 1 to 2 but leaves the stored purchase switch at 2.
            answer[0] = "<html>busy</html>";
            prefs().edit().remove("LastCheckTimestamp").commit();
            game.pause().resume();
            idle(0);
            assertEquals(2, asked.size());
            assertEquals(2, prefs().getInt("active_day", 0));
            assertEquals(2, prefs().getInt(AdInstanceImpl.PURCHASE_SWITCH, 0));
        } finally {
            // Cleared so that later tests in the same JVM do not send HTTP through a stopped
            // server.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }

    @Test
    public void adGateRules() {
        // Traced in order: nothing stored allows ads, privacy true blocks them, ad_switch 1 allows
        // them again, ad_switch 0 with active_day 2 still allows them, and a no-ads purchase then
        // blocks them.
        assertTrue(AdInstanceImpl.okToShowAd(app));
        prefs().edit().putBoolean("privacy", true).commit();
        assertFalse(AdInstanceImpl.okToShowAd(app));
        prefs().edit().putInt("ad_switch", 1).commit();
        assertTrue(AdInstanceImpl.okToShowAd(app));
        prefs().edit().putInt("ad_switch", 0).putInt("active_day", 2).commit();
        assertTrue(AdInstanceImpl.okToShowAd(app));
        prefs().edit().putBoolean(AdInstanceImpl.NO_ADS_PURCHASED, true).commit();
        assertFalse(AdInstanceImpl.okToShowAd(app));
    }

    @Test
    public void ttBannerClosesAndComesBack() {
        // With a 1000 ms close delay, the close control at index 1 empties the banner and it
        // returns after 1000 ms. A long press on the banner text keeps it away until 60000 ms, as
        // the 59000 and 1000 steps show.
        prefs().edit().putInt(AdInstanceImpl.BANNER_CLOSE_DELAY, 1000).commit();
        ViewGroup banner = startGame().bannerContainer;
        assertEquals("TT Banner\nYOUR_TT_BANNER_ID", ((TextView) banner.getChildAt(0)).getText().toString());
        banner.getChildAt(1).performClick();
        assertEquals(0, banner.getChildCount());
        idle(1000);
        assertEquals(2, banner.getChildCount());
        banner.getChildAt(0).performLongClick();
        assertEquals(0, banner.getChildCount());
        idle(59000);
        assertEquals(0, banner.getChildCount());
        idle(1000);
        assertEquals(2, banner.getChildCount());
    }

    @Test
    public void bannerFallsBackToQqThenStopsAfterTwoFailures() {
        // A TT error makes the banner come from the QQ network, and closing that banner sets
        // show_purchase_dialog to 2.
        TTAdSdk.failWith = new CSJAdError(20001, "no fill");
        CoronaActivity activity = startGame();
        UnifiedBannerView qq = (UnifiedBannerView) activity.bannerContainer.getChildAt(0);
        qq.getChildAt(1).performClick();
        assertEquals(2, prefs().getInt("show_purchase_dialog", 0));
        // With the QQ network failing as well, adding the banner again leaves the container empty.
        GDTAdSdk.failWith = new AdError(5004, "no fill");
        AdInstanceImpl.addBannerView(activity, activity.bannerContainer);
        idle(0);
        assertEquals(0, activity.bannerContainer.getChildCount());
    }

    @Test
    public void interstitialShowsAfterDelayAndIsRescheduled() {
        // With a 1000 ms delay the interstitial appears at 1000 ms and is gone 5000 ms later with
        // show_purchase_dialog set to 2; a new one is up 1000 ms after that.
        prefs().edit().putInt(AdInstanceImpl.INT_CLOSE_DELAY, 1000).commit();
        startGame();
        assertNull(overlay());
        idle(1000);
        assertEquals("TT 全屏视频广告\nYOUR_TT_INTERSTITIAL_ID", overlay());
        idle(5000);
        assertNull(overlay());
        assertEquals(2, prefs().getInt("show_purchase_dialog", 0));
        idle(1000);
        assertNotNull(overlay());
    }

    @Test
    public void interstitialFallsBackAndNoNetworkDialogQuits() {
        prefs().edit().putInt(AdInstanceImpl.INT_CLOSE_DELAY, 1000).commit();
        // A TT failure makes the first interstitial come from the QQ network.
        TTAdSdk.failWith = new CSJAdError(40000, "no fill");
        startGame();
        idle(1000);
        assertEquals("QQ 插屏广告\nYOUR_QQ_INTERSTITIAL_ID", overlay());
        // When the next QQ load fails, the error message becomes the title of an alert; its
        // positive button leads to a process exit with status 0, seen as ExitTrap.Exit once the
        // looper runs.
        GDTAdSdk.failWith = new AdError(3001, "网络不可用");
        idle(6000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络不可用", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(0, assertThrows(ExitTrap.Exit.class, () -> idle(0)).status);
    }

    @Test
    public void pauseStopsAdsAndDestroyReleasesThem() {
        prefs().edit().putInt(AdInstanceImpl.INT_CLOSE_DELAY, 1000).commit();
        CoronaActivity activity = startGame();
        // Held paused for 2000 ms, twice the delay, no interstitial appears.
        game.pause();
        idle(2000);
        assertNull(overlay());
        game.resume();
        idle(0);
        // Resuming sets the sticky immersive flag on the decor view.
        assertNotEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        game.pause().stop().destroy();
        // Once the activity is destroyed, onNoAdsPayd leaves its banner's two children in place,
        // unlike the live case in the purchase test.
        AdInstanceImpl.onNoAdsPayd();
        assertEquals(2, activity.bannerContainer.getChildCount());
    }

    @Test
    public void noAdsButtonOpensPayScreenWhenAllowed() {
        // With no stored flags the no-ads container stays empty.
        assertEquals(0, startGame().noAdsContainer.getChildCount());
        prefs().edit().putBoolean("can_show_noads", true).putInt(AdInstanceImpl.PURCHASE_SWITCH, 1).commit();
        // A second startGame replaces game; with can_show_noads and purchase switch 1 the
        // container now holds an image button.
        View button = startGame().noAdsContainer.getChildAt(0);
        assertNotNull(((ImageView) button).getDrawable());
        button.performClick();
        // The click starts WXPayEntryActivity with pay_type noads.
        Intent pay = nextStarted();
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("noads", pay.getStringExtra("pay_type"));
    }

    @Test
    public void purchaseDialogOpensPayScreenEveryIntervalAndStaysUnpaid() {
        // With interval 3 the first two calls start nothing, and the third opens the pay screen
        // and sets can_show_noads.
        prefs().edit().putInt(AdInstanceImpl.PURCHASE_SWITCH, 1).putInt(AdInstanceImpl.PURCHASE_DIALOG_INTERVAL, 3).commit();
        CoronaActivity activity = startGame();
        AdInstanceImpl.showPurchaseDialog(activity, false);
        AdInstanceImpl.showPurchaseDialog(activity, false);
        assertNull(nextStarted());
        assertFalse(prefs().getBoolean("can_show_noads", false));
        AdInstanceImpl.showPurchaseDialog(activity, false);
        assertTrue(prefs().getBoolean("can_show_noads", false));
        // The pay screen finishes on setup without a payment, so ads stay allowed.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, nextStarted()).setup().get().isFinishing());
        assertTrue(AdInstanceImpl.okToShowAd(activity));

        // After showNoAds, three calls start nothing; by the time three more are made, the last
        // one with true, a pay screen has been started.
        AdInstanceImpl.showNoAds(activity, activity.noAdsContainer);
        for (int i = 0; i < 3; i++)
            AdInstanceImpl.showPurchaseDialog(activity, false);
        assertNull(nextStarted());
        AdInstanceImpl.showPurchaseDialog(activity, false);
        AdInstanceImpl.showPurchaseDialog(activity, false);
        AdInstanceImpl.showPurchaseDialog(activity, true);
        assertNotNull(nextStarted());

        // On a live activity a completed purchase empties both the banner container and the no-ads
        // container.
        AdInstanceImpl.onNoAdsPayd();
        assertEquals(0, activity.bannerContainer.getChildCount());
        assertEquals(0, activity.noAdsContainer.getChildCount());
    }

    @Test
    public void uniqueIdIsStoredMd5OfDevice() throws Exception {
        // toMD5 yields a 16-character hex string.
        assertEquals("3cd24fb0d6963f7d", AdInstanceImpl.toMD5("abc"));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        // The id is toMD5 of ANDROID_ID followed by Build.SERIAL; it is stored under uid and the
        // next call returns the same value.
        String id = AdInstanceImpl.getUniqueId(app);
        assertEquals(AdInstanceImpl.toMD5("a1" + android.os.Build.SERIAL), id);
        assertEquals(id, prefs().getString("uid", ""));
        assertEquals(id, AdInstanceImpl.getUniqueId(app));
        // With the test manifest's meta-data the channel is 0.
        assertEquals(0, AdInstanceImpl.getChannel(app));
        assertEquals("pelmedex", AdInstanceImpl.getProductName(app));
        assertEquals("1970-01-01", AdInstanceImpl.getDateToString(0));
        // Three times the display density in pixels comes back from px2dip as 3.
        assertEquals(3, AdInstanceImpl.px2dip(app, 3 * app.getResources().getDisplayMetrics().density));
    }
}
