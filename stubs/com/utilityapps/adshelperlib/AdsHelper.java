package com.utilityapps.adshelperlib;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the ads helper library: ads are not rebuilt here. It takes the unit ids and
 * shows nothing.
 */
public final class AdsHelper {

    private AdsHelper() {}

    public static void setBannerId(String id) {
    }

    public static void setNativeId(String id) {
    }

    public static void setInterstitialId(String id) {
    }

    public static void setRewardedId(String id) {
    }

    public static void setAppOpenId(String id) {
    }

    public static void init(Context context) {
    }

    public static void loadInterstitial(Context context) {
    }

    public static void showInterstitial(Activity activity, boolean withLoading) {
    }
}
