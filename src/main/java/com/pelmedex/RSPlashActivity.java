/*
 * Runs a launch screen that gates entry to CoronaActivity behind a first-run consent page, an
 * optional permission request, a splash ad with a six-second fallback and, for apps whose manifest
 * meta-data sets OBB, copying the bundled main.obb asset into the OBB directory. onCreate picks
 * the route, and every route ends in startSplashAds, which starts the OBB check and the ad
 * together. Ad callbacks, the delay timer and the extraction result each set a flag and call
 * tryJumpToMain. tryJumpToMain leaves only when the ad is done or the delay has elapsed and
 * extraction is not pending, and it does so once.
 */
package com.pelmedex;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ansca.corona.CoronaActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RSPlashActivity extends Activity {

    private String logTag = "RSplashActivity";

    private ViewGroup splashView = null;
    private ViewGroup adLayout = null;
    private TextView subtitleView = null;

    TextView titleView = null;
    /**
     * Set by onAdShow; once true, the six-second timer no longer forces the jump, so only an ad
     * callback can release the splash.
     */
    private boolean adShown = false;

    /**
     * Guards tryJumpToMain so CoronaActivity is started and this activity finished at most once,
     * even when more flags are set after the first jump.
     */
    private boolean jumped = false;
    /**
     * Read from the "require_permission" preference in onCreate; together with the timestamp
     * comparison there it decides whether requestStoragePermissions runs.
     */
    private boolean requirePermission = false;

    /**
     * Opens the product's privacy page in a browser, the address built from the PRODUCT meta-data.
     * If no activity can handle the view intent, the exception is printed and ignored, and the
     * "privacy" flag is still stored as true in the package-named preferences.
     */
    View.OnClickListener privacyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.e("AdInstanceImpl","onclick");

            Uri uri = Uri.parse("http://docs.example/privacy/" + getProductName(RSPlashActivity.this) + ".html");	//浏览器打开网址
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            try{
                startActivity(it);
            }catch(Exception e){
                e.printStackTrace();
            }
            SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            sp.edit().putBoolean("privacy",true).commit();
        }
    };

    /**
     * Same as the privacy listener but for the user agreement page, and it stores no preference.
     */
    View.OnClickListener userAgreementClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Uri uri = Uri.parse("http://docs.example/user/"+getProductName(RSPlashActivity.this)+".html");	//浏览器打开网址
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            try{
                startActivity(it);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Failure, click and dismissal all count as the ad being finished and set mAdsCanJump. Showing
     * only records adShown, so a displayed ad keeps the splash up until one of the other three
     * callbacks arrives.
     */
    AdInstanceImpl.AdCallback adCallback = new AdInstanceImpl.AdCallback() {
        @Override
        public void onAdFailed() {
            RSPlashActivity.this.onAdDone();
        }

        @Override
        public void onAdClicked() {
            RSPlashActivity.this.onAdDone();
        }

        @Override
        public void onAdShow() {
            RSPlashActivity.this.adShown = true;
        }

        @Override
        public void onAdDismissed() {
            RSPlashActivity.this.onAdDone();
        }
    };

    //*************************************obb遍历************************************************
    public static Boolean getAppHasObb(Context context) {
        // Reads the boolean OBB entry from the manifest meta-data; any exception, such as an app
        // with no meta-data bundle, yields false.
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getBoolean("OBB", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static Boolean getAppIsGame(Context context) {
        // Same lookup for the GAME entry, which decides whether startSplashAds reveals the game
        // page.
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getBoolean("GAME", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getProductName(Context context) {
        try {
            // Returns the PRODUCT string used in the privacy and user-agreement addresses, or null
            // when the lookup throws.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getString("PRODUCT");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }




    /**
     * Called for every ad outcome except showing, and also when no ad could be started at all.
     */
    private void onAdDone() {
        mAdsCanJump = true;
        tryJumpToMain();
    }




    //仅6.0及更高版本申请
    @TargetApi(Build.VERSION_CODES.M)
    private void requestStoragePermissions() {
        AdInstanceImpl.getAdConfig(this);
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> missingPermissions = new ArrayList<String>();
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                missingPermissions.add(Manifest.permission.READ_PHONE_STATE);

            // If both permissions are already granted no dialog is shown and
            // onRequestPermissionsResult does not run, so the splash goes on at once.
            if (!missingPermissions.isEmpty()) {
                String[] permList = new String[missingPermissions.size()];
                missingPermissions.toArray(permList);

                // Request code 1024 is not checked in onRequestPermissionsResult; any result,
                // granted or denied, continues to startSplashAds.
                requestPermissions(permList, 1024);
            } else {
                startSplashAds();
            }
        }
    }

    //**************广告结束或延时到期任一满足，且抽包完成，才可跳转
    public boolean mDelayCanJump = false;
    /**
     * Jump needs mAdsCanJump or mDelayCanJump, plus mExtractedCanJump. mExtractedCanJump starts
     * true so apps without an OBB are never held back; only checkObbAndExtract clears it.
     */
    public boolean mAdsCanJump   = false;
    /**
     * Called by the six-second timer in startSplashAds, and only while no ad has been shown.
     */
    private void onDelayElapsed() {
        mDelayCanJump = true;
        tryJumpToMain();
    }

    //**************检查抽包
    public boolean mExtractedCanJump = true;
    /**
     * Holds the single background extraction; the null check in startExtraction keeps repeated
     * calls from starting a second copy.
     */
    ExtractTask extractTask = null;
    private void startExtraction() {
        AdInstanceImpl.getAdConfig(this);
        if (extractTask == null) {
            extractTask = new ExtractTask();
            extractTask.execute(this);
        }
    }
    public class ExtractTask extends AsyncTask<Context, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Context... params) {
            // Runs extractObb off the main thread and hands its result back on the main thread
            // through onPostExecute, where onExtractResult may touch views.
            Log.i("AdInstanceImpl","ExtractTask begin");
            return extractObb(params[0]);
        }
        @Override
        protected void onPostExecute(Boolean success) {
            Log.i("AdInstanceImpl","ExtractTask onPostExecute");
            onExtractResult(success);
        }
    }
    /**
     * Returns true once the OBB directory holds a file named main.<versionCode>.<package>.obb
     * whose length equals the asset size, by keeping an existing file, renaming a leftover or
     * copying the asset; returns false when any step throws.
     */
    private static boolean extractObb(Context context) {
        InputStream obbStream = null;
        FileOutputStream outputStream = null;
        File obbFile = null;
        try {
            String pkg = context.getPackageName();
            int version = context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
            // Expected name is main.<versionCode>.<package>.obb, e.g. main.12.com.pelmedex.obb for
            // versionCode 12.
            obbFile = new File(context.getObbDir(), "main" + '.' + version + '.' + pkg + ".obb");
            obbStream = context.getAssets().open("main.obb");

            // available() is taken as the full asset length and is the only test of a file's
            // content, so a file is accepted whenever its byte count matches.
            int obb_size = obbStream.available();
            if (obbFile.exists())
            {
                long file_size = obbFile.length();
                // For example, a 40,000-byte asset and a 40,000-byte file at the expected name
                // return at once without copying; any other length deletes the file so it is
                // rebuilt.
                if (file_size == obb_size)
                {
                    return true;
                }
                else
                {
                    obbFile.delete();
                }
            }

            //检查其他小版本号生成的obb文件
            File[] fileList = context.getObbDir().listFiles();
            // For files left by other version codes, the first whose length matches is renamed to
            // the expected name and kept. Every other file in the directory is deleted; after a
            // successful rename the old path no longer exists, so its delete is skipped.
            boolean assign_obb = false;
            if (fileList.length > 0)
            {
                for (int i =0 ; i< fileList.length; i++)
                {
                    if (assign_obb == false && fileList[i].length() == obb_size)
                    {
                        //要的是这个,则改名
                        fileList[i].renameTo(obbFile);
                        assign_obb = true;
                    }
                    if (fileList[i].exists())
                    {
                        fileList[i].delete();
                    }

                }
            }
            if (assign_obb == true)
                return true;

            // Reached only when no file of matching size was found; copies the asset in 1024-byte
            // chunks until read returns 0 or less.
            outputStream = new FileOutputStream(obbFile);

            int len = 0;
            byte[] buffer = new byte[1024];
            while ((len = obbStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }

            return true;
        } catch (Exception ignored) {
            // A partly written file is removed so a later size comparison cannot take it for a
            // complete copy.
            if (obbFile != null && obbFile.exists())
                obbFile.delete();
        }
        finally {
            // Both streams are closed here on every path, including the early returns; close
            // failures are ignored.
            try {
                if (obbStream != null)
                    obbStream.close();
                if (outputStream != null)
                    outputStream.close();
            } catch (Exception e) {
            }
        }
        return false;
    }


    //动态检查、抽离
    private void checkObbAndExtract() {
        // Clearing the flag first holds tryJumpToMain back until onExtractResult reports success,
        // even if the ad or the delay finishes earlier.
        mExtractedCanJump = false;
        File main = null;
        String pkg = getPackageName();
        int obb_asset_size = 0;
        // If the package lookup fails, version stays 0 and the expected name becomes
        // main.0.<package>.obb.
        int version = 0;

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(pkg, 0);
            version = packageInfo.versionCode;
        } catch (Exception ignored) {
        }

        main = new File(getObbDir(), "main" + '.' + version + '.' + pkg + ".obb");

        try {
            // Opened only to read its size; when the asset is missing the size stays 0.
            InputStream file = getAssets().open("main.obb");
            obb_asset_size = file.available();
            file.close();
        } catch (IOException e) {
            //不存在obb扩展文件,则不处理
        }

        // Fast path on the main thread: a file of matching size means extraction is already done,
        // so no task is started. Otherwise ExtractTask repeats the full check and copy in the
        // background.
        if (main.exists()) {
            long file_size = main.length();
            if (file_size == obb_asset_size)
            {
                onExtractResult(true);
            }
            else
            {
                startExtraction();
            }
        }
        else
        {
            startExtraction();
        }
    }


    /**
     * Resolves view ids by name at runtime, as the layout itself is looked up by name; an unknown
     * name gives 0.
     */
    private int getViewId(String key) {
        return getResources().getIdentifier(key, "id", getPackageName());
    }


    /**
     * Called by each event that may complete the splash; the stack trace and log record which
     * event arrived and the flag states. CLEAR_TOP with NEW_TASK starts CoronaActivity, and finish
     * removes the splash from the back stack.
     */
    private void tryJumpToMain() {
        new Exception().printStackTrace();
        Log.e("AdInstanceImpl","   mDelayCanJump:"+ mDelayCanJump + "  mAdsCanJump:"+mAdsCanJump);
        if (!jumped && (mAdsCanJump || mDelayCanJump) && mExtractedCanJump ) {
            Intent intent = new Intent(RSPlashActivity.this, CoronaActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            Log.e("tester", "final jump:");
            jumped = true;
        }
    }



    /**
     * On failure mExtractedCanJump stays false, so the splash never jumps. The user sees a toast
     * saying storage is insufficient, and the title changes to a message that startup failed for
     * lack of space.
     */
    private void onExtractResult(boolean success) {
        if (!success)
        {
            //obb存在，且存储空间不足，报错，不进入游戏，请确认存储空间足够
            Toast.makeText(RSPlashActivity.this , "存储空间不够", Toast.LENGTH_LONG).show();
            titleView.setText("存储空间不足，启动失败，请确保有足够内存空间");
        }
        else
        {
            mExtractedCanJump = true;
            tryJumpToMain();
        }
    }

    /**
     * Shown only on API 23 and up while first_launch is unset; hides the ad area and fills in the
     * consent page.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void showPrivacyPage() {
        final LinearLayout privacyView = findViewById(getViewId("ta_splashpermission"));
        privacyView.setVisibility(View.VISIBLE);
        adLayout.setVisibility(View.GONE);
        //显示隐私政策来说
        TextView titleView = findViewById(getViewId("ta_splashtitle"));
        titleView.setText("感谢您使用" + getTitle() + "APP");

        TextView contentView = findViewById(getViewId("ta_splashcontent1"));
        SpannableString spannableString = new SpannableString("我们依据最新的监管要求更新了本应用的《隐私政策》和《用户协议》，请确认您进入应用前已阅读并同意其中的内容。");
        // Span offsets are character indices into this text: 18 to 24 covers the bracketed
        // privacy-policy title and 25 to 31 the bracketed user-agreement title, six characters
        // each. Editing the text means recounting both ranges.
        spannableString.setSpan(new Clickable(privacyClickListener), 18, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new Clickable(userAgreementClickListener), 25, 31,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentView.setText(spannableString);
        // Without LinkMovementMethod the spans are drawn, but touches on them are not delivered.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());


        contentView = findViewById(getViewId("ta_splashcontent2"));
        // Built as HTML so the storage, device-information and Android ID permission names render
        // in bold.
        String html = getTitle().toString() + "需要您授权一下权限来保证正常使用：";
        html += "<strong><b>存储空间</b></strong>";
        html +="权限，方便保存游戏的资源配置；为了标识用户唯一性部分手机可能会需要获取";
        html +="<strong><b>设备信息</b></strong>";
        html +="权限以及";
        html +="<strong><b>Android ID</b></strong>";

        contentView.setText(Html.fromHtml(html));

        // Accepting stores the current time as first_launch, which skips this page on later
        // launches and stops initPlayerPrefs from seeding defaults again, then continues to the
        // ads.
        Button btn = findViewById(getViewId("ta_splashok"));
        btn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                privacyView.setVisibility(View.GONE);
                SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                sp.edit().putLong("first_launch",System.currentTimeMillis()).commit();
                startSplashAds();
            }
        });

        // Declining closes the splash without starting CoronaActivity.
        TextView exitView = findViewById(getViewId("ta_splashexit"));
        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * Shared end of every onCreate route; relies on adLayout having been found in onCreate.
     */
    private void startSplashAds(){

        AdInstanceImpl.getAdConfig(this);

        // Started before the ad so the copy runs alongside it.
        if (getAppHasObb(this)) {
            checkObbAndExtract();
        }
        final ViewGroup privacyPage = findViewById(getViewId("ta_splashpermission"));
        //隐私政策已经确认
        privacyPage.setVisibility(View.GONE);
        if(getAppIsGame(this)){
            ViewGroup gamePage = findViewById(getViewId("ta_splashgame"));
            gamePage.setVisibility(View.VISIBLE);
        }
        adLayout.setVisibility(View.VISIBLE);
        // Fallback: after six seconds with no ad shown, the delay counts as done; while an ad is
        // showing, only its callbacks can finish it.
        adLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!RSPlashActivity.this.adShown) {
                    RSPlashActivity.this.onDelayElapsed();
                }
            }
        }, 6 * 1000);
        // A second call after an ad has appeared does not request another ad.
        if (adShown) {
            return;
        }
        // A false return means no ad will be shown, so the ad condition is met at once and the
        // delay is not waited for.
        boolean rc = AdInstanceImpl.showSplashAd(this, adLayout, adCallback);
        if (rc == false) {
            RSPlashActivity.this.onAdDone();
        }

    }

    /**
     * Runs on every launch until first_launch is stored, so before consent these defaults are
     * rewritten each time. It writes to a separate "<package>.v2.playerprefs" file, setting
     * prompt_sign_in to 1 and LOCAL_DATA to a fixed preset string.
     */
    public void   initPlayerPrefs(){

        SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        if(sp.getLong("first_launch", 0) == 0) {
            sp = getSharedPreferences(getPackageName()+".v2.playerprefs", Context.MODE_PRIVATE);
            sp.edit().putInt("prompt_sign_in", 1).commit();

            sp.edit().putString("LOCAL_DATA","%C2%95%3C%C2%86%C2%89%7D%7B%C2%86%5E%7B%C2%8E%7B%3CT%C2%95%3C%C2%87%C2%8F%C2%8D%C2%83%7D%3CT%C2%8E%C2%8C%C2%8F%7FF%3C%7F%C2%80%C2%80%7F%7D%C2%8E%C2%8D%3CT%C2%8E%C2%8C%C2%8F%7FF%3C%C2%90%C2%83%7C%C2%8C%7B%C2%8E%C2%83%C2%89%C2%88%C2%8D%3CT%C2%8E%C2%8C%C2%8F%7FF%3C%C2%91%7F%7B%C2%8E%C2%82%7F%C2%8C%3CT%C2%80%7B%C2%86%C2%8D%7FF%3C%C2%88%C2%83%C2%81%C2%82%C2%8Ep%C2%83%7F%C2%91%3CT%C2%80%7B%C2%86%C2%8D%7FF%3C%C2%81~%C2%8A%C2%8C%5B%7D%7D%7F%C2%8A%C2%8E%7F~%3CT%C2%8E%C2%8C%C2%8F%7FF%3C%C2%86%7B%C2%8D%C2%8El%7B%C2%8E%C2%83%C2%88%C2%81j%C2%89%C2%8A%C2%8F%C2%8Aa%7B%C2%87%7F%3CTJF%3C%C2%83%C2%8Dl%7B%C2%8E%C2%83%C2%88%C2%81%5D%C2%89%C2%87%C2%8A%C2%86%7F%C2%8E%7F%3CT%C2%80%7B%C2%86%C2%8D%7FF%3C%C2%87%7B%C2%8Am%7B%C2%90%7F%5E%7B%C2%8E%7B%3CT%C2%95%3C%C2%81%7B%C2%87%7F%C2%8A%C2%86%7B%C2%93%5E%7B%C2%8E%7B%3CT%C2%95%3C%C2%86%7F%C2%90%7F%C2%86c~%3CTJF%3Ca%5Bg_yncg_ym%5D%5Bf_%3CTJHJF%3Ca%5Bg_yncg_%3CTJHJF%3C%5Doll_hny_hpynsj_m%3CTuwF%3C_%60%60_%5Dncp_y%5E%5Bsyncg_%3CTJHJF%3C~%7B%C2%93%3CTJF%3C%C2%8A%7B%7D%C2%85%7B%C2%81%7F%C2%8D%5E%7F%C2%86%C2%83%C2%90%7F%C2%8C%7F~%3CTJF%3C%C2%8A%7B%7D%C2%85%7B%C2%81%7F%C2%8Df%C2%89%C2%8D%C2%8E%3CTJF%3C%7D%C2%8F%C2%8C%C2%8C%7F%C2%88%C2%8E%5D%C2%89%C2%83%C2%88%C2%8D%3CTJF%3C%7D%C2%89%C2%83%C2%88%C2%8D_%7B%C2%8C%C2%88%7F~%3CTJF%3C%C2%8E%C2%8C%7B%C2%83%C2%88%5D%C2%89%C2%83%C2%88%C2%8D_%7B%C2" +
                    "%8C%C2%88%7F~%3CTJF%3C%7D%C2%89%C2%83%C2%88a%7F%C2%88%7F%C2%8C%7B%C2%8E%C2%89%C2%8C%5D%C2%89%C2%83%C2%88%C2%8D_%7B%C2%8C%C2%88%7F~%3CTJF%3C%7D%C2%8F%C2%8C%C2%8C%7F%C2%88%C2%8E%5E%7F%C2%8D%C2%8E%C2%83%C2%88%7B%C2%8E%C2%83%C2%89%C2%88%C2%8D%3CTJF%3C%5Doll_hny%5E_mnch%5Bncihmynsj_%3CTuwF%3C%5Doll_hny%5E_mnch%5Bncihmy%5Csynsj_%3CTuwF%3C%7D%C2%8F%C2%8C%C2%8C%7F%C2%88%C2%8E%5E%5D%3CTJF%3C%7D%C2%8F%C2%8C%C2%8C%7F%C2%88%C2%8E%5D%C2%89%C2%83%C2%88a%7F%C2%88%7F%C2%8C%7B%C2%8E%C2%89%C2%8C%C2%8D%3CTJF%3C%7D%C2%8F%C2%8C%C2%8C%7F%C2%88%C2%8E%5C%C2%8C%C2%83~%C2%81%7F%C2%8D%3CTJF%3C%C2%8E%C2%89%C2%8E%7B%C2%86m%C2%8E%C2%89%C2%8C%7B%C2%81%7Fo%C2%8A%C2%81%C2%8C%7B~%7F%C2%8D%3CTJF%3C%C2%8E%C2%89%C2%8E%7B%C2%86%5D%C2%89%C2%88%C2%88%7F%7D%C2%8E%C2%83%C2%89%C2%88o%C2%8A%C2%81%C2%8C%7B~%7F%C2%8D%3CTJF%3C%C2%8A%7B%7D%C2%85%7B%C2%81%7F%C2%8D%5E%7F%C2%86%C2%83%C2%90%7F%C2%8C%7F~%5C%7F%C2%80%C2%89%C2%8C%7Fo%C2%8A%C2%81%C2%8C%7B~%7F%3CTJF%3C%C2%86%7B%C2%8D%C2%8Ej%7B%7D%C2%85%7B%C2%81%7Ff%C2%89%C2%8D%C2%8En%C2%83%C2%87%7F%3CTJHJ%C2%97F%3C%C2%87%7B%C2%8Am%7B%C2%90%7F%5D%C2%89%C2%88%C2%88%7F%7D%C2%8E%7F~m%C2%8E%7B%C2%8E%C2%83%C2%89%C2%88%5E%7B%C2%8E%7B%3CTuwF%3C%C2%87%7B%C2%8Am%7B%C2%90%7F%5D%C2%89%C2%88%C2%88%7F%7D%C2%8E%C2%83%C2%89%C2%88%C2%8D%5E%7B%C2%8E%7B%3CTuwF%3C%C2%87%7B%C2%8Am%7B%C2%90%7Fh%C2%89%C2%88%5D%C2%89%C2%88%C2%88%7F%7D%C2%8E%7F~m%C2%8E%7B%C2%8E%C2%83%C2%89%C2%88%5E%7B%C2%8E%7B%3CTuw%C2%97%C2%97%C2%97"   ).commit();

        }

    }

    /**
     * Order matters: preferences are seeded before the layout, and adLayout and titleView must be
     * found before any route runs, since showPrivacyPage, startSplashAds and onExtractResult use
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPlayerPrefs();

        adShown = false;

        Log.d("AdInstanceImpl", "RsPlashActivity onCreate");

        setContentView(getResources().getIdentifier("ta_splash", "layout", getPackageName()));

        adLayout = findViewById(getViewId("ta_adlayout"));
        // Colour 0 is fully transparent.
        adLayout.setBackgroundColor(0);

        titleView = findViewById(getViewId("ta_splashtitle"));
        titleView.setText("感谢您使用" + getTitle() + "APP");

        SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        requirePermission = sp.getBoolean("require_permission",false);
        if (Build.VERSION.SDK_INT >= 23)
        {
            if(sp.getLong("first_launch",0) == 0){
                showPrivacyPage();
            }
            else {
                // Permissions are requested only when require_permission is set and the formatted
                // LastCheckTimestamp differs from the formatted current time; otherwise the ads
                // start directly.
                if (!AdInstanceImpl.getDateToString(sp.getLong("LastCheckTimestamp", 0)).equals(AdInstanceImpl.getDateToString(System.currentTimeMillis())) && requirePermission) {
                    requestStoragePermissions();
                } else {
                    startSplashAds();
                }
            }
        }
        else{

            // Below API 23 there is no consent page or runtime permission step.
            startSplashAds();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Continues regardless of the request code or of which permissions were granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        startSplashAds();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Adapts a View.OnClickListener to a ClickableSpan so the same listeners can serve text spans;
     * a click on the span is forwarded unchanged.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener listener;

        public Clickable(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            listener.onClick(v);
        }
    }
}
