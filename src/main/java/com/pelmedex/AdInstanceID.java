/*
 * Holds fixed ad and app ID strings, returned by static getters per ad network and ad format; the
 * getTTKey context argument is not read.
 */
package com.pelmedex;

import android.content.Context;

public class AdInstanceID {

    public static String getTTKey(Context context) {
        return "YOUR_TT_APP_ID";
    }

    public static String getTTSplash() {
        return "YOUR_TT_SPLASH_ID";
    }

    public static String getTTBanner() {
        return "YOUR_TT_BANNER_ID";
    }

    public static String getTTInt() {
        return "YOUR_TT_INTERSTITIAL_ID";
    }

    public static String getQQKey() {
        return "YOUR_QQ_APP_ID";
    }

    public static String getQQInt() {
        return "YOUR_QQ_INTERSTITIAL_ID";
    }

    public static String getQQBanner() {
        return "YOUR_QQ_BANNER_ID";
    }

    public static String getQQSplash() {
        return "YOUR_QQ_SPLASH_ID";
    }
}
