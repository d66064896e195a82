/*
 * Runs splash, banner and interstitial ads from two SDKs (TTAdSdk and the QQ GDTAdSdk) for one
 * activity, and prompts the user to buy ad removal. activityResume refreshes a server config into
 * the package's SharedPreferences at most once a day, schedules an interstitial on a main-thread
 * Handler and adds a banner. For each ad kind, a chooser picks a network from that config and from
 * the network last used, which is stored under a last_*_type key. Each load-failure callback calls
 * its chooser again with failed set, tries the network it returns, and stops when it gets -1. All
 * state is static and shared, so activityResume, activityPause and activityDestroy must follow the
 * activity's own lifecycle.
 */
package com.pelmedex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTAdSdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdInstanceImpl {
	/**
	 * Receives the body that fetchUrlContent returned, which is an empty string after an exception
	 * or a non-200 response.
	 */
	public interface Callback {
		void onResponse(String response);
	}

	/**
	 * Runs fetchUrlContent on a background thread with the first parameter as the URL, then passes
	 * the result to mCallback on the UI thread; with no callback set, the result is dropped.
	 */
	public static class UrlTask extends AsyncTask<String, Void, String> {
		public Callback mCallback = null;

		@Override
		protected String doInBackground(String... params) {
			return fetchUrlContent(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (mCallback != null)
				mCallback.onResponse(result);
		}
	}

	static String tag = "AdInstanceImpl";
	public final static String PURCHASE_DIALOG_INTERVAL = "pur_cl_int"; // 弹出广告的点击次数间隔

	// 去广告的价钱
	public static final String PURCHASE_NO_ADS_MONEY = "pur_mny1";

	/**
	 * Preference key for the purchase switch; showNoAds and showPurchaseDialog treat a value of 0
	 * or less, which is also the default, as off.
	 */
	public static final String PURCHASE_SWITCH = "pur_swt";

	/**
	 * These codes are stored under the last_*_type keys and arrive from the server config, and the
	 * chooser switches match on them; 0 means unset, and a chooser that returns -1 means stop
	 * trying.
	 */
	public final static int QQ_ADTYPE = 1; // 顺序重要，不可改
	public final static int OPPO_ADTYPE = 2; // 顺序重要，不可改
	public final static int TT_ADTYPE = 3; // 顺序重要，不可改

	/**
	 * Primary and secondary banner network keys, read by getBannerType.
	 */
	public final static String ADTYPE = "ad_type";
	public final static String ADTYPE_1 = "ad_type_1";
	public final static String ADTYPE_INT = "ad_type_int"; // 插屏广告只支持 QQ和 TT
	public final static String ADTYPE_SPLASH = "ad_type_splash";
	public final static String ADTYPE_INT_1 = "ad_type_int_1";
	public final static String ADTYPE_SPLASH_1 = "ad_type_splash_1";
	public static final String INT_CLOSE_DELAY = "int_close_delay"; // 关闭插屏广告之后，延时再次展示广告的时间，单位毫秒
	public final static int INT_CLOSE_DELAY_MS = 300000;// 5分钟
	public static final String BANNER_CLOSE_DELAY = "banner_close_delay"; // 关闭banner广告之后，多久再出，单位毫秒
	public final static int BANNER_CLOSE_DELAY_MS = 180000;// 3分钟
	/**
	 * In AD_MODE_SWITCH a chooser moves away from the network used last time; in AD_MODE_ONLY it
	 * keeps the primary network unless the call reports a failure.
	 */
	public final static String ADMODE_INT = "ad_mode_int";
	public final static String ADMODE_BANNER = "ad_mode_banner";
	public final static String ADMODE_SPLASH = "ad_mode_splash";
	public final static int AD_MODE_ONLY = 1; // 只展示一家
	public final static int AD_MODE_SWITCH = 2; // 交替展示
	public static final String NO_ADS_PURCHASED = "no_ads_purchased";

	private static boolean oppoAvailable = false;

	/**
	 * Handles what=0 messages whose obj is the Activity by calling doShowIntAd on the main thread;
	 * showIntAd posts them, and activityPause and activityDestroy remove them, and a pending
	 * message keeps the activity referenced until then.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {

			Activity activity = (Activity) msg.obj;
			doShowIntAd(activity);
		}

	};

	/**
	 * Set true by activityResume and false by activityPause; doShowIntAd and the delayed banner
	 * re-adds check it, so nothing new is shown while paused.
	 */
	static boolean adsActive = true;

	private static boolean sdkInitialized = false;

	/**
	 * Last container passed to addBannerView, kept so that onNoAdsPayd can empty it.
	 */
	private static ViewGroup bannerContainer = null;
	/**
	 * Counts consecutive banner load failures; any request made with failed=false sets it back to
	 * 0.
	 */
	private static int bannerFailCount = 0;
	private static String ttTag = tag;
	/**
	 * Counts consecutive interstitial failures in the same way as bannerFailCount.
	 */
	static int interFailCount = 0;
	/**
	 * Becomes true at the first splash failure, so the second failure makes getSplashType return
	 * -1; this allows one fallback for each showSplashAd.
	 */
	static boolean splashBusy = false;

	/**
	 * Trace with no config: type_1 is 0, so TT is chosen. If TT fails, the count is 1 and lastType
	 * is TT, so the TT case picks QQ. If QQ then fails, the count is 2, type is TT, which differs
	 * from lastType QQ, and without OPPO the result is -1, so the chain ends.
	 */
	private static int getInterstitialType(Activity activity, boolean failed) {

		// A scheduled attempt (failed=false) resets the counter, so each new interstitial gets a
		// fresh fallback budget.
		if (failed)
			interFailCount++;
		else
			interFailCount = 0;

		SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

		// showQQInterstitial and showTTInterstitial write this key before they load, so on the
		// failure path it names the network that just failed.
		int lastType = sharedPref.getInt("last_int_type", 0);

		int type = 0;
		int adMode = sharedPref.getInt(ADMODE_INT, AD_MODE_ONLY);
		int type_1 = sharedPref.getInt(ADTYPE_INT, 0); // 默认是TT
		int type_2 = sharedPref.getInt(ADTYPE_INT_1, 0); // 默认没有
		if (type_1 != 0)
			type = type_1;
		else
			type = TT_ADTYPE;

		// A network is only changed here when the configured primary is the same as the last one
		// used; if type_2 is configured, it is preferred over the fixed fallback order.
		if ((adMode == AD_MODE_SWITCH || failed) && type == lastType) {

			switch (lastType) {
			case QQ_ADTYPE:
				if (oppoAvailable && type_2 == 0)
					type = OPPO_ADTYPE;
				else if (type_2 != 0)
					type = type_2;
				else
					type = TT_ADTYPE;
				break;
			case OPPO_ADTYPE:
				if (type_2 != 0) {
					type = type_2;
				} else
					type = QQ_ADTYPE;
				break;
			case TT_ADTYPE:
				if (oppoAvailable && type_2 == 0)
					type = OPPO_ADTYPE;
				else if (type_2 != 0)
					type = type_2;
				else
					type = QQ_ADTYPE;
				break;
			default:
				if (type_2 != 0) {
					type = type_2;
				} else
					type = QQ_ADTYPE;
				break;
			}
		}

		Log.d(tag, "getIntType : " + type);

		if (failed) {

			// After the second consecutive failure, -1 stops the fallback chain; only when OPPO is
			// available and the count is exactly 2 is a third network chosen instead.
			if (interFailCount > 1) // 失败两次都没出，直接关闭
			{
				if (oppoAvailable && interFailCount == 2) {
					if (type_1 == 0)
						type = QQ_ADTYPE;
					else if (type_2 == 0) {
						if (type_1 == QQ_ADTYPE)
							type = TT_ADTYPE;
						else
							type = QQ_ADTYPE;
					} else
						type = OPPO_ADTYPE;
				} else
					type = -1;
			}
		}

		Log.d(tag, "getIntType FINAL : " + type);

		return type;
	}

	/**
	 * Unlike the other choosers, it keeps no counter: the call with failed=false clears
	 * splashBusy, the first failure sets it and still returns a network, and the second failure
	 * returns -1 before any preference is read.
	 */
	private static int getSplashType(Activity activity, boolean failed) {
		if (failed && splashBusy)
			return -1;

		// This has to come after the splashBusy check above, or the first failure would already be
		// treated as the second one.
		splashBusy = failed;

		SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
		int lastType = sharedPref.getInt("last_splash_type", 0);

		int type = 0;
		int adMode = sharedPref.getInt(ADMODE_SPLASH, AD_MODE_ONLY);
		int type_1 = sharedPref.getInt(ADTYPE_SPLASH, 0);
		int type_2 = sharedPref.getInt(ADTYPE_SPLASH_1, 0);
		// An unset primary becomes OPPO when OPPO is available, and TT otherwise.
		if (oppoAvailable) {
			if (type_1 == 0)
				type_1 = OPPO_ADTYPE;
		} else {
			if (type_1 == 0)
				type_1 = TT_ADTYPE;
		}
		type = type_1;

		if ((adMode == AD_MODE_SWITCH || failed) && type == lastType) {

			switch (lastType) {
			case QQ_ADTYPE:
				if (oppoAvailable && type_2 == 0)
					type = OPPO_ADTYPE;
				else if (type_2 == 0)
					type = TT_ADTYPE;
				else
					type = type_2;
				break;
			case TT_ADTYPE:
				if (oppoAvailable && type_2 == 0)
					type = OPPO_ADTYPE;
				else if (type_2 == 0)
					type = QQ_ADTYPE;
				else
					type = type_2;
				break;
			default:
				if (type_2 == 0)
					type = TT_ADTYPE;
				else
					type = type_2;
				break;
			}
		}

		return type;

	}

	/**
	 * Hides the status and navigation bars with sticky immersive flags; it is called again after
	 * each interstitial closes, because showing the ad can bring the bars back.
	 */
	private static void setImmersiveMode(Activity activity) {
		{
			View decorView = activity.getWindow().getDecorView();
			// Hide both the navigation bar and the status bar.
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}

	/**
	 * 初始化TT和QQ广告SDK，只执行一次
	 *
	 * @param context
	 */
	private static void initSdks(Context context) {
		// The flag is set before TTAdSdk.start reports back, so a failed start is only logged and
		// is not tried again in this process.
		if (sdkInitialized)
			return;
		sdkInitialized = true;
		Log.i("AdInstanceImpl", "Init TT");
		TTAdSdk.init(context,
				new TTAdConfig.Builder().appId(AdInstanceID.getTTKey(context))
						.appName(context.getPackageName()).titleBarTheme(1)
						.allowShowNotify(false).debug(false)
						.directDownloadNetworkType(4, 3, 5, 6)
						.supportMultiProcess(false).build());
		// Starting is asynchronous; success and failure are only logged, and ad loads do not wait
		// for them.
		TTAdSdk.start(new TTAdSdk.Callback() {
			@Override
			public void success() {
				Log.i(ttTag, "init TT success: " + TTAdSdk.isSdkReady());
			}

			@Override
			public void fail(int code, String msg) {
				Log.i(ttTag, "init TT fail:  code = " + code + " msg = " + msg);
			}
		});

		GDTAdSdk.initWithoutStart(context, AdInstanceID.getQQKey());
	}

	/**
	 * Reads the integer CHANNEL meta-data from the manifest; it returns 0 when the key is missing
	 * or when anything throws, including when there is no meta-data bundle.
	 */
	public static int getChannel(Context context) {
		try {
			ApplicationInfo localApplicationInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			return localApplicationInfo.metaData.getInt("CHANNEL", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns null when PRODUCT is missing or when the lookup throws.
	 */
	public static String getProductName(Context context) {
		try {
			ApplicationInfo localApplicationInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			return localApplicationInfo.metaData.getString("PRODUCT");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Performs a blocking GET with 60-second connect and read timeouts and joins the lines without
	 * separators, which is enough for a JSON body; on Android it has to run off the main thread,
	 * as UrlTask does.
	 */
	private static String fetchUrlContent(String url) {
		String result = "";
		HttpURLConnection connection = null;
		BufferedReader reader = null;
		try {
			URL download = new URL(url);
			connection = (HttpURLConnection) download.openConnection();
			connection.setConnectTimeout(60000);
			connection.setReadTimeout(60000);
			connection.setUseCaches(false);
			connection.setRequestMethod("GET");
			connection.connect();
			// Any non-200 status leaves result as the empty string, just as an exception does.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				StringBuilder builder = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				result = builder.toString();
			}
		} catch (Exception e) {
			Log.d(tag, "urlRequest Exception : " + e);
		} finally {
			// Disconnecting and closing happen in finally, so they also run after an exception;
			// close errors are ignored.
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
			if (reader != null) {
				try {
					reader.close();
					reader = null;
				} catch (IOException e) {
				}
			}
		}

		return result;
	}

	/**
	 * Compares yyyy-MM-dd strings in the device time zone, so a check at 23:59 and another at
	 * 00:01 fall on different days and the second one fetches.
	 */
	public static void getAdConfig(Activity activity) {
		Log.d(tag, "getAdConfig ");
		SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

		long saveTime = sharedPref.getLong("LastCheckTimestamp", 0);
		if (getDateToString(saveTime).equals(getDateToString(System.currentTimeMillis())))
			return; // 每天更新一次

		boolean privacy = sharedPref.getBoolean("privacy", false); // 隐私权限状况，仅上报
		int active_day = sharedPref.getInt("active_day", 0);
		Editor editor = sharedPref.edit();
		// The timestamp and active_day are saved before the request goes out, so a failed request
		// still uses up the day and still advances the day count.
		editor.putLong("LastCheckTimestamp", System.currentTimeMillis()).commit();
		editor.putInt("active_day", active_day + 1).commit();
		// Reports the product, channel, active_day as it was before the increment, the unique id,
		// and the privacy flag as 1 or 0.
		String url = String.format(
				"http://ads.example/download/active.php?pr=%s&ch=%d&sdk=%d&active=%d&sd=%s&pc=%d",
				getProductName(activity), getChannel(activity), 6, active_day, getUniqueId(activity),
				privacy ? 1 : 0);
		UrlTask task = new UrlTask();
		// processConfig runs on the UI thread once UrlTask finishes, so the config is only used by
		// calls made after that point.
		task.mCallback = new Callback() {
			@Override
			public void onResponse(String response) {
				processConfig(activity, response);
			}
		};
		task.execute(url);
	}

	/**
	 * Copies each known key that is present into preferences, and keys that are absent keep their
	 * stored values. An empty response from a failed fetch throws at parsing, so nothing is
	 * written. If a later getter throws, the values put before it are still committed at the end.
	 */
	private static void processConfig(Activity activity, String response) {
		SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

		Editor editor = sharedPref.edit();
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(response);
			Log.d(tag, "processConfig");
			if (jsonObject.has("ad_switch")) {
				int switch_on = jsonObject.getInt("ad_switch");
				editor.putInt("ad_switch", switch_on).commit();
				Log.d(tag, "getSwitch:" + switch_on);
			}

			if (jsonObject.has(PURCHASE_SWITCH))
				editor.putInt(PURCHASE_SWITCH, jsonObject.getInt(PURCHASE_SWITCH));

			if (jsonObject.has(PURCHASE_DIALOG_INTERVAL))
				editor.putInt(PURCHASE_DIALOG_INTERVAL, jsonObject.getInt(PURCHASE_DIALOG_INTERVAL));

			if (jsonObject.has(PURCHASE_NO_ADS_MONEY))
				editor.putString(PURCHASE_NO_ADS_MONEY, jsonObject.getString(PURCHASE_NO_ADS_MONEY));

			if (jsonObject.has("wxid"))
				editor.putString("wxid", jsonObject.getString("wxid"));

			if (jsonObject.has("can_show_noads"))
				editor.putBoolean("can_show_noads", jsonObject.getBoolean("can_show_noads"));

			if (jsonObject.has(NO_ADS_PURCHASED))
				editor.putBoolean(NO_ADS_PURCHASED, jsonObject.getBoolean(NO_ADS_PURCHASED));

			if (jsonObject.has("newsdk_version")) {
				int new_ver = jsonObject.getInt("newsdk_version");
				editor.putInt("newsdk_version", new_ver).commit();
				Log.d(tag, "new sdk:" + new_ver);
			}

			if (jsonObject.has("require_permission")) {
				boolean require_permission = jsonObject.getBoolean("require_permission");
				editor.putBoolean("require_permission", require_permission);
				Log.d(tag, "require_permission:" + require_permission);
			}

			if (jsonObject.has(ADTYPE))
				editor.putInt(ADTYPE, jsonObject.getInt(ADTYPE)).commit();
			if (jsonObject.has(ADTYPE_1))
				editor.putInt(ADTYPE_1, jsonObject.getInt(ADTYPE_1)).commit();

			if (jsonObject.has(INT_CLOSE_DELAY))
				editor.putInt(INT_CLOSE_DELAY, jsonObject.getInt(INT_CLOSE_DELAY));

			if (jsonObject.has(BANNER_CLOSE_DELAY))
				editor.putInt(BANNER_CLOSE_DELAY, jsonObject.getInt(BANNER_CLOSE_DELAY));

			if (jsonObject.has(ADTYPE_INT))
				editor.putInt(ADTYPE_INT, jsonObject.getInt(ADTYPE_INT));

			if (jsonObject.has(ADTYPE_SPLASH))
				editor.putInt(ADTYPE_SPLASH, jsonObject.getInt(ADTYPE_SPLASH));

			if (jsonObject.has(ADTYPE_INT_1))
				editor.putInt(ADTYPE_INT_1, jsonObject.getInt(ADTYPE_INT_1));

			if (jsonObject.has(ADTYPE_SPLASH_1))
				editor.putInt(ADTYPE_SPLASH_1, jsonObject.getInt(ADTYPE_SPLASH_1));

			if (jsonObject.has(ADMODE_SPLASH))
				editor.putInt(ADMODE_SPLASH, jsonObject.getInt(ADMODE_SPLASH));

			if (jsonObject.has(ADMODE_INT))
				editor.putInt(ADMODE_INT, jsonObject.getInt(ADMODE_INT));

			if (jsonObject.has(ADMODE_BANNER))
				editor.putInt(ADMODE_BANNER, jsonObject.getInt(ADMODE_BANNER));

			// QQ ad ids are stored only when the response also contains qq_app_key; the TT block
			// below follows the same rule with tt_key.
			if (jsonObject.has("qq_app_key")) {
				editor.putString("qq_app_key", jsonObject.getString("qq_app_key"));
				if (jsonObject.has("qq_int_id")) {
					editor.putString("qq_int_id", jsonObject.getString("qq_int_id"));
				}
				if (jsonObject.has("qq_splash_id")) {
					editor.putString("qq_splash_id", jsonObject.getString("qq_splash_id"));
				}
				if (jsonObject.has("qq_banner_id")) {
					editor.putString("qq_banner_id", jsonObject.getString("qq_banner_id"));
				}
			}

			if (jsonObject.has("tt_key")) {
				editor.putString("tt_key", jsonObject.getString("tt_key"));
				if (jsonObject.has("tt_int_id")) {
					editor.putString("tt_int_id", jsonObject.getString("tt_int_id"));
				}
				if (jsonObject.has("tt_splash_id")) {
					editor.putString("tt_splash_id", jsonObject.getString("tt_splash_id"));
				}
				if (jsonObject.has("tt_banner_id")) {
					editor.putString("tt_banner_id", jsonObject.getString("tt_banner_id"));
				}
			}

		} catch (JSONException e) {
			Log.d(tag, "Json parse error");
		}
		// This runs after the catch, so a partial parse is kept.
		editor.commit();

	}

	/**
	 * 该广告接口必需在onResume中调用
	 *
	 * @param activity
	 * @param bannerContainer 存放或许图的容器
	 */
	public static void activityResume(Activity activity, ViewGroup bannerContainer) {
		// adsActive is set first so that the interstitial scheduled below can be shown;
		// getAdConfig is asynchronous, so this call still uses the previous config.
		adsActive = true;
		// 更新配置信息，保证按时更新。
		getAdConfig(activity);
		showIntAd(activity); // 定时显示插页广告
		addBannerView(activity, bannerContainer); // 显示banner广告
		setImmersiveMode(activity);
	}

	/**
	 * 在容器中显示banner广告
	 *
	 * @param activity
	 * @param bannerContainer
	 */
	public static void addBannerView(Activity activity, ViewGroup bannerContainer) {
		// Checking okToShowAd before initSdks means the SDKs are not initialised while ads are not
		// allowed.
		if (!okToShowAd(activity))
			return;

		initSdks(activity);

		AdInstanceImpl.bannerContainer = bannerContainer;

		Log.d(tag, "addBannerView");

		// With failed=false the chooser cannot return -1, so every type other than QQ, including
		// OPPO_ADTYPE, loads the TT banner.
		int type = getBannerType(activity, false);

		switch (type) {
		case QQ_ADTYPE:
			addQQBanner(activity, bannerContainer);
			break;
		default:
			if (type >= 0)
				addTTBanner(activity, bannerContainer);
			break;
		}
	}

	/**
	 * 销毁该广告接口需要在onDestroy()中调用
	 *
	 * @param activity
	 */
	public static void activityDestroy(Activity activity) {
		// Releases the QQ interstitial, cancels the pending interstitial and drops the view
		// references, so no callback or purchase hook touches this activity's views after it is
		// destroyed.
		if (interstitialAd != null) {
			interstitialAd.destroy();
			interstitialAd = null;
		}
		mainHandler.removeMessages(0);
		bannerContainer = null;
		no_ads_container = null;
	}

	public static void activityPause(Activity activity) {
		// The QQ banner is destroyed here and built again by addBannerView on the next resume;
		// clearing adsActive also stops the delayed banner re-adds.
		adsActive = false;
		if (qqBannerView != null) {
			qqBannerView.destroy();
			qqBannerView = null;
		}
		mainHandler.removeMessages(0);
	}

	/**
	 * 将px值转换为dip或dp值，保证尺寸大小不变
	 *
	 * @param context
	 * @param pxValue
	 * @return
	 */
	public static int px2dip(Context context, float pxValue) {
		// Divides by density and rounds half up; for example, 1082 px at density 3.0 gives 360.67
		// + 0.5 = 361.17, which becomes 361. A density of 0 or less only rounds the pixel value.
		final float scale = context.getResources().getDisplayMetrics().density;
		if (scale <= 0)
			return (int) (pxValue + 0.5f);
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Returns 16 of the 32 lowercase hex digits of the MD5 of the text's default-charset bytes; it
	 * throws when MD5 is unavailable, and getUniqueId handles that case.
	 */
	public static String toMD5(String text) throws NoSuchAlgorithmException {
		// 获取摘要器 MessageDigest
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		// 通过摘要器对字符串的二进制字节数组进行hash计算
		byte[] digest = messageDigest.digest(text.getBytes());
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digest.length; i++) {
			// 循环每个字符 将计算结果转化为正整数;
			int digestInt = digest[i] & 0xff;
			// 将10进制转化为较短的16进制
			String hexString = Integer.toHexString(digestInt);
			// 转化结果如果是个位数会出现一个问题
			// 因此我们需要进行判断 是否为1位
			if (hexString.length() < 2) {
				// 在返回的16进制字符串中前面凑了一个0
				sb.append(0);
			}
			sb.append(hexString);
		}
		String finalStr = sb.toString();
		// Keeps hex characters 8 through 23, which are the middle half of the digest.
		return finalStr.substring(8, 24);
	}

	/**
	 * Only sets the in-memory flag and empties the ad views; okToShowAd reads the NO_ADS_PURCHASED
	 * preference instead, which processConfig writes from the server config.
	 */
	public static void onNoAdsPayd() {
		NO_ADS_PAID = true;
		Log.d(tag, "HH onPurchaseFinished");

		if (bannerContainer != null) {
			bannerContainer.removeAllViews();
			bannerContainer = null;
		}

		if (no_ads_container != null) {
			no_ads_container.removeAllViews();
			no_ads_container = null;
		}
	}

	/**
	 * Checks in order: a purchase means false; more than one active day means true; otherwise the
	 * result follows ad_switch. The switch is forced on when it is 0, privacy has not been
	 * accepted and the current time is after the fixed start time. If parsing fails, startTime
	 * stays null and the override is skipped. For example, the first day's config check stores
	 * active_day 1, and a check on a later day stores 2, after which this returns true.
	 */
	public static boolean okToShowAd(Context context) {

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date startTime = null;
		try {
			startTime = format.parse("2024-11-29 16:51:11");
		} catch (Exception e) {
			e.printStackTrace();
		}

		SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		int switch_on = sharedPref.getInt("ad_switch", 0); // switch
		if (sharedPref.getBoolean(NO_ADS_PURCHASED, false))
			return false;

		boolean privacyOK = sharedPref.getBoolean("privacy", false);

		Date date = new Date();

		int active_day = sharedPref.getInt("active_day", 0);
		if (active_day > 1)
			return true;

		if (startTime != null && startTime.before(date) && switch_on == 0 && !privacyOK)
			switch_on = 1;

		return (switch_on > 0);
	}

	/**
	 * Caches the id in a static field, then in the uid preference; on the first run it uses the
	 * 16-character MD5 of ANDROID_ID plus Build.SERIAL, or the raw ANDROID_ID if MD5 is
	 * unavailable.
	 */
	public static String getUniqueId(Context context) {
		if (uniqueId != null)
			return uniqueId;

		SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		uniqueId = sharedPref.getString("uid", "");
		if (uniqueId.isEmpty()) {
			String device_id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			String info = device_id + Build.SERIAL;
			try {
				uniqueId = toMD5(info);
			} catch (NoSuchAlgorithmException e) {
				uniqueId = device_id;
			}
			// Storing the id keeps it the same across launches, even if the inputs would later
			// hash differently.
			sharedPref.edit().putString("uid", uniqueId).commit();
		}
		return uniqueId;
	}

	/**
	 * setActivity must be called before the load starts, because every callback uses that
	 * activity. onADReceive shows the ad as soon as it arrives, and onNoAD falls back to TT.
	 * Closing the ad schedules the next one and may show the purchase prompt.
	 */
	static class QQInterstitialADListener implements UnifiedInterstitialADListener, UnifiedInterstitialMediaListener {

		Activity activity = null;

		@Override
		public void onADExposure() {

		}

		@Override
		public void onADReceive() {
			// This uses the static interstitialAd, which showQQInterstitial sets to the ad this
			// listener was created with, unless a newer request has replaced it.
			interstitialAd.showFullScreenAD(activity);
		}

		@Override
		public void onVideoCached() {

		}

		@Override
		public void onNoAD(com.qq.e.comm.util.AdError adError) {

			Log.i(tag, "qq LoadInterstitialAd Fail:" + adError.getErrorMsg());
			// The chooser runs first so that the failure counter is updated even when a no-network
			// dialog is about to be shown.
			int type = getInterstitialType(activity, true);
			handleLoadError(adError.getErrorCode(), adError.getErrorMsg(), activity);
			// Only TT is tried as a fallback; -1 or any other type ends the chain here.
			if (type == TT_ADTYPE) {
				showTTInterstitial(activity);
			}
		}

		@Override
		public void onADOpened() {

		}

		@Override
		public void onADLeftApplication() {

		}

		@Override
		public void onADClicked() {
			interstitialAd.close();
		}

		@Override
		public void onADClosed() {
			// Scheduling again after each close makes interstitials repeat at the INT_CLOSE_DELAY
			// interval for as long as the activity stays resumed.
			showIntAd(activity); // 定时再次显示插页广告
			setImmersiveMode(activity);
			showPurchaseDialog(activity, false);
		}

		@Override
		public void onRenderSuccess() {

		}

		@Override
		public void onRenderFail() {

		}

		@Override
		public void onVideoInit() {
			Log.i(ttTag, "onVideoInit");
		}

		@Override
		public void onVideoLoading() {
			Log.i(ttTag, "onVideoLoading");
		}

		@Override
		public void onVideoReady(long videoDuration) {
			Log.i(ttTag, "onVideoReady, duration = " + videoDuration);
		}

		@Override
		public void onVideoStart() {
			Log.i(ttTag, "onVideoStart");
		}

		@Override
		public void onVideoPause() {
			Log.i(ttTag, "onVideoPause");
		}

		@Override
		public void onVideoComplete() {
			Log.i(ttTag, "onVideoComplete");
		}

		@Override
		public void onVideoError(com.qq.e.comm.util.AdError adError) {
			Log.i(ttTag, "onVideoError, code = " + adError.getErrorCode() + ", msg = " + adError.getErrorMsg());
		}

		@Override
		public void onVideoPageOpen() {
			Log.i(ttTag, "onVideoPageOpen");
		}

		@Override
		public void onVideoPageClose() {
			Log.i(ttTag, "onVideoPageClose");
		}

		public void setActivity(Activity activity) {
			this.activity = activity;
		}
	}

	/**
	 * Must run after interstitialAd is created and before loadFullScreenAD; it mutes the video and
	 * limits it to between 5 and Max_int_duration (30) seconds.
	 */
	private static void configureVideoOption() {
		VideoOption.Builder builder = new VideoOption.Builder();
		VideoOption vo = builder.setAutoPlayMuted(true).setAutoPlayPolicy(1)
				.setDetailPageMuted(true).build();
		interstitialAd.setVideoOption(vo);
		interstitialAd.setMinVideoDuration(5);
		interstitialAd.setMaxVideoDuration(Max_int_duration);
	}

	/**
	 * last_int_type is recorded before the load so that the chooser's failure path sees QQ as the
	 * network that failed.
	 */
	private static void showQQInterstitial(final Activity activity) {
		if (!okToShowAd(activity))
			return;
		SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

		sharedPref.edit().putInt("last_int_type", QQ_ADTYPE).commit();

		String qqkey = sharedPref.getString("qq_app_key", "");
		String qqintid = sharedPref.getString("qq_int_id", "");
		// If the config lacks either the key or the id, both come from AdInstanceID together, so a
		// configured id is never paired with a default key.
		if (qqintid.isEmpty() || qqkey.isEmpty()) {
			qqkey = AdInstanceID.getQQKey();
			qqintid = AdInstanceID.getQQInt();
			Log.d(tag, "addQQInthAd key not set");
		}

		Log.d(tag, "do show QQ int key not set");
		QQInterstitialADListener adListener = new QQInterstitialADListener();
		adListener.setActivity(activity);

		// The previous ad is closed and destroyed before it is replaced, so at most one QQ
		// interstitial is alive.
		if (interstitialAd != null) {
			interstitialAd.close();
			interstitialAd.destroy();
		}
		interstitialAd = new UnifiedInterstitialAD(activity, qqintid, adListener);
		configureVideoOption();
		interstitialAd.loadFullScreenAD();

	}

	/**
	 * Unlike the QQ path, this does not call okToShowAd itself; doShowIntAd checks before the
	 * first attempt, and the QQ fallback calls this without checking again.
	 */
	private static void showTTInterstitial(final Activity activity) {
		SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

		sharedPref.edit().putInt("last_int_type", TT_ADTYPE).commit();

		AdSlot adSlot = new AdSlot.Builder().setCodeId(AdInstanceID.getTTInt()) // 广告位id
				.setAdLoadType(TTAdLoadType.LOAD)
				.build();
		// Loads with the application context, but shows the ad with the activity once it has
		// loaded.
		TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext()).loadFullScreenVideoAd(adSlot,
				new TTAdNative.FullScreenVideoAdListener() {
					@Override
					public void onError(int code, String message) {
						Log.e(ttTag, "TT Int Error Callback --> onError: " + code + ", " + message);
						// A TT failure only falls back to QQ; any other chooser result ends the
						// attempt.
						int type = getInterstitialType(activity, true);
						if (type == QQ_ADTYPE) {
							showQQInterstitial(activity);
						}
					}

					@Override
					public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
						Log.e(ttTag, "Callback --> onFullScreenVideoAdLoad");
						ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
							@Override
							public void onAdShow() {
								Log.d(ttTag, "Callback --> FullVideoAd show");
							}

							@Override
							public void onAdVideoBarClick() {
								Log.d(ttTag, "Callback --> FullVideoAd bar click");
							}

							// Closing does the same follow-up as the QQ listener, so both networks
							// keep the same schedule.
							@Override
							public void onAdClose() {
								Log.d(ttTag, "Callback --> FullVideoAd close");
								showIntAd(activity); // 定时再次显示插页广告
								setImmersiveMode(activity);
								showPurchaseDialog(activity, false);
							}

							@Override
							public void onVideoComplete() {
								Log.d(ttTag, "Callback --> FullVideoAd complete");
							}

							@Override
							public void onSkippedVideo() {
								Log.d(ttTag, "Callback --> FullVideoAd skipped");
							}
						});
						ad.setDownloadListener(new TTAppDownloadListener() {
							@Override
							public void onIdle() {

							}

							@Override
							public void onDownloadActive(long totalBytes, long currBytes, String fileName,
									String appName) {
								Log.d("DML", "onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes
										+ ",fileName=" + fileName + ",appName=" + appName);
							}

							@Override
							public void onDownloadPaused(long totalBytes, long currBytes, String fileName,
									String appName) {
								Log.d("DML",
										"onDownloadPaused===totalBytes=" + totalBytes + ",currBytes=" + currBytes
												+ ",fileName=" + fileName + ",appName=" + appName);
							}

							@Override
							public void onDownloadFailed(long totalBytes, long currBytes, String fileName,
									String appName) {
								Log.d("DML",
										"onDownloadFailed==totalBytes=" + totalBytes + ",currBytes=" + currBytes
												+ ",fileName=" + fileName + ",appName=" + appName);
							}

							@Override
							public void onDownloadFinished(long totalBytes, String fileName, String appName) {
								Log.d("DML", "onDownloadFinished==totalBytes=" + totalBytes + ",fileName=" + fileName
										+ ",appName=" + appName);
							}

							@Override
							public void onInstalled(String fileName, String appName) {
								Log.d("DML", "onInstalled==" + ",fileName=" + fileName + ",appName=" + appName);
							}
						});
						// 在获取到广告后展示
						ad.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
					}

					@Override
					public void onFullScreenVideoCached() {
					}

					@Override
					public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
						Log.e(ttTag, "Callback --> onFullScreenVideoCached");
					}
				});
	}

	/**
	 * Reports the outcome of a splash to the caller: onAdShow when it is displayed, onAdDismissed
	 * when it closes, and onAdFailed when the chooser gives up.
	 */
	public static interface AdCallback {
		void onAdDismissed();

		void onAdShow();

		void onAdFailed();

		void onAdClicked();
	}

	/**
	 * The QQ splash and interstitial are static so that their listeners can reach the instance
	 * that created them.
	 */
	static SplashAD splashAd = null;
	static UnifiedInterstitialAD interstitialAd = null;

	private static UnifiedBannerView qqBannerView = null;
	private static CSJSplashAd ttSplashAd = null;

	private static boolean NO_ADS_PAID = false;
	private static ViewGroup no_ads_container = null;
	/**
	 * Number of purchase prompts shown in this process; showPurchaseDialog compares it with the
	 * pay_dialog_show_time preference.
	 */
	private static int payDialogShownCount = 0;
	private static boolean intAdShown = false;
	/**
	 * Upper video length in seconds, passed to setMaxVideoDuration.
	 */
	private final static int Max_int_duration = 30; // seconds
	private static String uniqueId = null;

	/**
	 * Returns false when ads are not allowed, so the caller can continue without a splash; true
	 * means a request has started and the callback will report how it ends.
	 */
	public static boolean showSplashAd(final Activity activity, ViewGroup container, AdCallback callback) {
		getAdConfig(activity);
		if (!okToShowAd(activity)) {
			return false;
		}
		initSdks(activity);

		Log.d(tag, "add Splash");
		int type = getSplashType(activity, false);

		switch (type) {
		case QQ_ADTYPE:
			return addQQSplash(activity, container, callback);
		default:
			if (type < 0)
				return false;
			return addTTSplash(activity, container, callback);
		}
	}

	/**
	 * Records QQ as the last splash network, then fetches the ad; onADLoaded places it into the
	 * container. It returns true before any result is known.
	 */
	private static boolean addQQSplash(final Activity activity, final ViewGroup container, final AdCallback callback) {
		Log.d(tag, "addQQSplashAd");

		SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

		sharedPref.edit().putInt("last_splash_type", QQ_ADTYPE).commit();

		String qqkey = sharedPref.getString("qq_app_key", "");
		String qqsplashid = sharedPref.getString("qq_splash_id", "");
		if (qqsplashid.isEmpty() || qqkey.isEmpty()) {
			qqkey = AdInstanceID.getQQKey();
			qqsplashid = AdInstanceID.getQQSplash();
			Log.d(tag, "addQQSplashAd key not set");
		}
		splashAd = new SplashAD(activity, qqsplashid, new SplashADListener() {
			@Override
			public void onADDismissed() {
				Log.i(tag, "qq SplashADDismissed");
				callback.onAdDismissed();
			}

			@Override
			public void onADClicked() {
				Log.i(tag, "qq SplashADClicked");
			}

			@Override
			public void onADLoaded(long expireTimestamp) {
				Log.i(tag, "qq splash onADLoaded");
				// Clearing the container first removes any earlier splash or placeholder before
				// the QQ view is added.
				container.removeAllViews();
				splashAd.showAd(container);
			}

			@Override
			public void onADPresent() {
				Log.i(tag, "qq SplashADPresent");
				callback.onAdShow();
			}

			@Override
			public void onADExposure() {

			}

			@Override
			public void onADTick(long millisUntilFinished) {
				Log.i(tag, "SplashADTick " + millisUntilFinished + "ms");
			}

			@Override
			public void onNoAD(com.qq.e.comm.util.AdError adError) {
				Log.i(tag, "qq LoadSplashADFail, eCode=" + adError.getErrorMsg());
				// After the first failure this tries TT; after the second, splashBusy makes the
				// chooser return -1 and the caller gets onAdFailed.
				int type = getSplashType(activity, true);
				if (type == -1) {
					callback.onAdFailed();
				} else {
					addTTSplash(activity, container, callback);
				}
			}
		}, 0);

		splashAd.fetchAdOnly();
		return true;
	}

	/**
	 * Records TT, clears the container at once, and requests a 330 by 50 express banner. On
	 * render, it adds the banner and a close button. Closing the banner or choosing dislike
	 * re-adds it later, but only if the activity is still resumed.
	 */
	private static void addTTBanner(final Activity activity, ViewGroup bannerContainer) {
		Log.d(tag, "add TT Banner");
		SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

		sharedPref.edit().putInt("last_banner_type", TT_ADTYPE).commit();

		final ViewGroup container = bannerContainer;

		container.removeAllViews();
		// The default of 180000 ms equals 3 × 60 × 1000, or three minutes.
		final int close_delay = sharedPref.getInt(BANNER_CLOSE_DELAY, BANNER_CLOSE_DELAY_MS); // 默认3分钟后再出

		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(AdInstanceID.getTTBanner())
				.setSupportDeepLink(true).setAdCount(1) // 请求广告数量为1到3条
				.setExpressViewAcceptedSize(330, 50).build();

		TTAdSdk.getAdManager().createAdNative(activity).loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
					@Override
					public void onError(int code, String message) {
						Log.d(tag, "TT Banner load error : " + code + ", " + message);
						// Only QQ is tried as a fallback; the second consecutive failure returns
						// -1 and leaves the container empty.
						int type = getBannerType(activity, true);
						if (type == QQ_ADTYPE)
							addQQBanner(activity, container);
					}

					@Override
					public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
						Log.d(tag, "TT Bannere loaded");
						// An empty result shows nothing and makes no fallback call, so the
						// container stays empty.
						if (ads == null || ads.size() == 0) {
							return;
						}
						TTNativeExpressAd bannerAd = ads.get(0);
						// 设置广告轮播时间
						bannerAd.setSlideIntervalTime(30 * 1000);
						bannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
							@Override
							public void onAdClicked(View view, int type) {
								Log.d(tag, "TT Bannere click");
							}

							@Override
							public void onAdShow(View view, int type) {
								Log.d(tag, "TT Bannere show");
							}

							@Override
							public void onRenderFail(View view, String msg, int code) {
								Log.e(tag, "TT Bannere render failed" + msg + " code:" + code);
							}

							@Override
							public void onRenderSuccess(View view, float width, float height) {
								// 返回view的宽高
								Log.d(tag, "TT Bannere onRenderSuccess");
								
								container.removeAllViews(); //移除前面所有的view，只能显示一个
								container.addView(view);
								// close
								ImageView img_close = new ImageView(activity);
								img_close.setImageResource(activity.getResources().getIdentifier("tt_banner_close",
										"drawable", activity.getPackageName()));
								DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
								// At density 2.0 the close button is 40 px square, with 12 px
								// margins from the top-right corner.
								int size = (int) (displayMetrics.density * 20);
								FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
								params.rightMargin = (int) (displayMetrics.density * 6);
								params.topMargin = (int) (displayMetrics.density * 6);
								params.gravity = Gravity.RIGHT | Gravity.TOP;
								img_close.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										container.removeAllViews();
										showPurchaseDialog(activity, false);
										// The re-add is posted on the decor view and checks
										// adsActive when it runs, so a pause during the delay
										// cancels it.
										activity.getWindow().getDecorView().postDelayed(new Runnable() {
											@Override
											public void run() {
												if (adsActive)
													addBannerView(activity, container);
											}
										}, close_delay);
									}
								});
								container.addView(img_close, params);
							}
						});

						// 广告关闭回调
						bannerAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
							@Override
							public void onSelected(int position, String value, boolean enforce) {
								// 用户选择不喜欢原因后，移除广告展示
								container.removeAllViews();
								Log.d(tag, "TT Close");
								// Dislike uses a fixed 60000 ms (one minute) instead of the
								// configured banner close delay.
								activity.getWindow().getDecorView().postDelayed(new Runnable() {
									@Override
									public void run() {
										if (adsActive)
											addBannerView(activity, container);
									}
								}, 60000L);
							}

							@Override
							public void onCancel() {

							}

							@Override
							public void onShow() {

							}
						});
						bannerAd.render();
					}
				});
	}

	/**
	 * Measures the real display size, including the system bars; it passes that size in dp as the
	 * express size and in pixels as the image size. Both load failures and render failures go
	 * through the same fallback to QQ.
	 */
	private static boolean addTTSplash(final Activity activity, final ViewGroup container, final AdCallback callback) {
		SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
		Log.d(tag, "add TT splash");
		// Drops any earlier TT splash, so ttSplashAd only ever holds the ad from this request.
		ttSplashAd = null;

		sharedPref.edit().putInt("last_splash_type", TT_ADTYPE).commit();

		// 创建开屏广告请求参数AdSlot

		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
		int pxWidth = displayMetrics.widthPixels; // 真实的宽度
		int pxHeight = displayMetrics.heightPixels; // 真实的高度

		// For example, 1080 × 2400 px at density 3.0 gives 360 × 800 dp.
		int width_dip = px2dip(activity, pxWidth);
		int height_dip = px2dip(activity, pxHeight);
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(AdInstanceID.getTTSplash()).setSupportDeepLink(true)
				.setExpressViewAcceptedSize(width_dip, height_dip)
				.setImageAcceptedSize(pxWidth, pxHeight)
				.build();

		// 请求广告
		TTAdSdk.getAdManager().createAdNative(activity).loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
					@Override
					public void onSplashRenderSuccess(CSJSplashAd ad) {
						Log.d(tag, "onSplashRenderSuccess");
					}

					@Override
					public void onSplashLoadSuccess(CSJSplashAd ad) {
						Log.d(tag, "onCSJSplashLoadCuccess");
						// A null ad returns without calling the caller's callback.
						if (ad == null) {
							return;
						}
						ttSplashAd = ad;
						ttSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
							@Override
							public void onSplashAdShow(CSJSplashAd ad) {
								Log.d(tag, "onTTSplashAdShow");
								callback.onAdShow();
							}

							@Override
							public void onSplashAdClick(CSJSplashAd ad) {
								Log.d(tag, "onSplashAdClick");
							}

							@Override
							public void onSplashAdClose(CSJSplashAd ad, int closeType) {
								Log.d(tag, "onSplashAdClose");
								callback.onAdDismissed();
							}
						});
						ttSplashAd.showSplashView(container);
					}

					@Override
					public void onSplashLoadFail(CSJAdError error) {
						Log.d(tag, "onCSJSplashLoadFail" + error.getMsg());
						int type = getSplashType(activity, true);
						if (type == -1) { // 超过最高次数
							callback.onAdFailed();
						} else {
							// Any result other than -1 leads to QQ, whatever type the chooser
							// returned.
							addQQSplash(activity, container, callback);
						}
					}

					@Override
					public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
						Log.d(tag, "onCSJSplashLoadFail" + error.getMsg());
						int type = getSplashType(activity, true);
						if (type == -1) { // 超过最高次数
							callback.onAdFailed();
						} else {
							addQQSplash(activity, container, callback);
						}
					}
				}, 3500);

		return true;
	}

	/**
	 * Removing the pending message first keeps at most one interstitial scheduled. With
	 * int_close_delay set to 60000, the next ad comes one minute after a resume or a close;
	 * without it, it comes after five minutes.
	 */
	public static void showIntAd(Activity activity) {
		mainHandler.removeMessages(0);
		Message msg = mainHandler.obtainMessage(0, activity);
		SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
		int delay_time = sharedPref.getInt(INT_CLOSE_DELAY, INT_CLOSE_DELAY_MS);
		mainHandler.sendMessageDelayed(msg, delay_time);
	}

	/**
	 * Returns null when the asset is missing or cannot be opened.
	 */
	private static Bitmap loadAssetBitmap(Activity activity, String filename) {
		AssetManager am = activity.getResources().getAssets();
		Bitmap bitmap = null;
		try {
			InputStream is = am.open(filename);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Shows the button only when nothing has been bought, can_show_noads is set and the purchase
	 * switch is above 0. Tapping it opens the package's WXPayEntryActivity with pay_type=noads,
	 * and a failure to start it is ignored.
	 */
	public static void showNoAds(final Activity activity, ViewGroup container) {
		SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

		if (sharedPref.getBoolean(NO_ADS_PURCHASED, false))
			return;

		boolean canShow = sharedPref.getBoolean("can_show_noads", false);
		int noadsSwitch = sharedPref.getInt(PURCHASE_SWITCH, 0);

		if (!canShow)
			return;

		if (noadsSwitch <= 0)
			return;

		// Stored so that onNoAdsPayd can remove the button after a purchase.
		no_ads_container = container;

		ImageView img_noads = new ImageView(activity);
		Bitmap bm = loadAssetBitmap(activity, "noads.png");
		img_noads.setImageBitmap(bm);
		float scale = activity.getResources().getDisplayMetrics().density;
		int width_offset = (int) (6 * scale);
		int height_offset = (int) (6 * scale);
		// Adds padding of 6 dp on the left and bottom; the image then fills the rest of the
		// container.
		container.setPadding(width_offset, 0, 0, height_offset);
		container.addView(img_noads, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		img_noads.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(activity.getPackageName(),
							activity.getPackageName() + ".wxapi.WXPayEntryActivity"));
					intent.putExtra("pay_type", "noads");
					activity.startActivity(intent);
				} catch (Exception exception) {

				}
			}
		});

	}

	/**
	 * The persistent counter starts at 1 and goes up on every call, including calls that return
	 * early. With the default interval of 6, the calls made when it reads 1 to 5 return, and the
	 * call when it reads 6 opens the purchase screen. Once the count is above 2, it also enables
	 * the no-ads button.
	 */
	public static void showPurchaseDialog(final Activity activity, boolean force) {
		SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

		int show_purchase_dialog_count = sharedPref.getInt("show_purchase_dialog", 1);
		sharedPref.edit().putInt("show_purchase_dialog", show_purchase_dialog_count + 1).commit();
		if (show_purchase_dialog_count > 2)
			sharedPref.edit().putBoolean("can_show_noads", true).commit();

		int show_count = sharedPref.getInt("pay_dialog_show_time", 1);

		// Once this process has shown pay_dialog_show_time prompts and a no-ads button is on
		// screen, unforced calls stop here.
		if (payDialogShownCount >= show_count && no_ads_container != null && !force)
			return;

		int noadsSwitch = sharedPref.getInt(PURCHASE_SWITCH, 0);
		int interval = sharedPref.getInt(PURCHASE_DIALOG_INTERVAL, 6);
		if (show_purchase_dialog_count % interval != 0 || noadsSwitch <= 0)
			return;

		sharedPref.edit().putBoolean("can_show_noads", true).commit(); // 显示之后就算下次禁用广告了，下次也能显示

		payDialogShownCount++;

		try {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(activity.getPackageName(),
					activity.getPackageName() + ".wxapi.WXPayEntryActivity"));
			intent.putExtra("pay_type", "noads");
			activity.startActivity(intent);
		} catch (Exception exception) {

		}

	}

	/**
	 * Called by mainHandler when the scheduled delay ends; it only proceeds while ads are allowed
	 * and the activity is resumed. QQ goes to the QQ path, and every other type goes to TT.
	 */
	public static void doShowIntAd(Activity activity) {
		if (okToShowAd(activity) && adsActive) {
			initSdks(activity);

			intAdShown = false;
			// 插页广告
			Log.d(tag, "Show int ad");
			int type = getInterstitialType(activity, false);
			if (type == QQ_ADTYPE) {
				showQQInterstitial(activity);
			} else if (type >= 0)
				showTTInterstitial(activity);
		}
	}

	/**
	 * The positive button ends the whole process; dismissing the dialog any other way leaves the
	 * app running.
	 */
	public static void showNoNetworkDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("网络不可用");
		builder.setMessage("检测到您的网络不可用，为了确保能正常运行游戏，请确保网络状态可用。");

		builder.setPositiveButton(android.R.string.yes, new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Runtime.getRuntime().exit(0);
			}
		});
		builder.show();
	}

	/**
	 * && binds more tightly than ||, so an UnknownHostException message shows the dialog whatever
	 * the code; the other message needs one of the two codes as well.
	 */
	private static void handleLoadError(int code, String msg, Activity activity) {
		if ((code == 3003 || code == 3001) && msg.contains("网络不可用") || msg.contains("UnknownHostException"))
			showNoNetworkDialog(activity);
	}

	/**
	 * Formats the time as yyyy-MM-dd in the device's default time zone; getAdConfig compares two
	 * of these strings to check for a new day.
	 */
	public static String getDateToString(long milSecond) {
		Date date = new Date(milSecond);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}

	/**
	 * Uses the same algorithm as getInterstitialType, but with the banner keys ADTYPE, ADTYPE_1,
	 * ADMODE_BANNER, last_banner_type and bannerFailCount. With no config it returns TT, then QQ
	 * after TT fails, then -1 after the second consecutive failure.
	 */
	static int getBannerType(Activity activity, boolean failed) {
		if (failed)
			bannerFailCount++;
		else
			bannerFailCount = 0;

		SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

		int lastType = sharedPref.getInt("last_banner_type", 0);

		int type = 0;
		int adMode = sharedPref.getInt(ADMODE_BANNER, AD_MODE_ONLY);
		int type_1 = sharedPref.getInt(ADTYPE, 0); // 默认是TT
		int type_2 = sharedPref.getInt(ADTYPE_1, 0); // 默认没有
		if (type_1 != 0)
			type = type_1;
		else
			type = TT_ADTYPE;

		if ((adMode == AD_MODE_SWITCH || failed) && type == lastType) {

			switch (lastType) {
			case QQ_ADTYPE:
				if (oppoAvailable && type_2 == 0)
					type = OPPO_ADTYPE;
				else if (type_2 != 0)
					type = type_2;
				else
					type = TT_ADTYPE;
				break;
			case OPPO_ADTYPE:
				if (type_2 != 0) {
					type = type_2;
				} else
					type = QQ_ADTYPE;
				break;
			case TT_ADTYPE:
				if (oppoAvailable && type_2 == 0)
					type = OPPO_ADTYPE;
				else if (type_2 != 0)
					type = type_2;
				else
					type = QQ_ADTYPE;
				break;
			default:
				if (type_2 != 0) {
					type = type_2;
				} else
					type = QQ_ADTYPE;
				break;
			}
		}

		if (failed) {
			if (bannerFailCount > 1) {
				if (oppoAvailable && bannerFailCount == 2) {
					if (type_1 == 0)
						type = QQ_ADTYPE;
					else if (type_2 == 0) {
						if (type_1 == QQ_ADTYPE)
							type = TT_ADTYPE;
						else
							type = QQ_ADTYPE;
					} else
						type = OPPO_ADTYPE;
				} else
					type = -1;
			}
		}

		return type;
	}

	/**
	 * Records QQ and keeps the view in qqBannerView, which activityPause destroys; the view is
	 * returned before it has loaded, and onADReceive later places it.
	 */
	static View addQQBanner(final Activity activity, final ViewGroup container) {
		SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

		sharedPref.edit().putInt("last_banner_type", QQ_ADTYPE).commit();

		String qqkey = sharedPref.getString("qq_app_key", "");
		String qqbannerid = sharedPref.getString("qq_banner_id", "");
		if (qqbannerid.isEmpty() || qqkey.isEmpty()) {
			qqkey = AdInstanceID.getQQKey();
			qqbannerid = AdInstanceID.getQQBanner();
			Log.d(AdInstanceImpl.tag, "getQQBannerView key not set");
		}

		qqBannerView = new UnifiedBannerView(activity, qqbannerid, new UnifiedBannerADListener() {
			@Override
			public void onNoAD(com.qq.e.comm.util.AdError e) {
				Log.d(tag, "getQQBannerView onNoAD" + e.getErrorMsg());

				int type = getBannerType(activity, true);
				// Only TT is tried as a fallback; the second consecutive failure returns -1 and no
				// further banner is loaded.
				if (type == TT_ADTYPE)
					addTTBanner(activity, container);
			}

			@Override
			public void onADReceive() {
				Log.d(tag, "getQQBannerView onADReceive");

				// activityPause may already have destroyed the view and set it to null before this
				// callback runs.
				if (qqBannerView != null) {
					Point wh = new Point();
					WindowManager wm = activity.getWindowManager();
					wm.getDefaultDisplay().getSize(wh);
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);
					container.removeAllViews();
					// Removes the view from any earlier parent by clearing that parent completely,
					// since a view cannot be added to two parents.
					ViewGroup parent = (ViewGroup) qqBannerView.getParent();
					if (parent != null)
						parent.removeAllViews();
					container.addView(qqBannerView, lp);
				}
			}

			@Override
			public void onADExposure() {
				Log.d(tag, "getQQBannerView onADExposure");
			}

			@Override
			public void onADClosed() {
				showPurchaseDialog(activity, false);
			}

			@Override
			public void onADLeftApplication() {

			}

			@Override
			public void onADClicked() {

			}
		});

		qqBannerView.loadAD();

		return qqBannerView;
	}
}
