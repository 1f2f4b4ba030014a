/*
 * Sets up process-wide state when the application starts. It keeps the ActivityManager in a static
 * field that getActivityManager returns, then gives the ad helper its unit ids, initializes it and
 * preloads an interstitial.
 */
package solbevel.fixbugsandproblems;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.utilityapps.adshelperlib.AdsHelper;

public class App extends Application {
    private static Context context;

    private static ActivityManager activityManager;

    public static ActivityManager getActivityManager() {
        return activityManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = this;

        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        // All five ids are set before the init call and the first interstitial load, and this
        // order is kept.
        AdsHelper.setBannerId("ca-app-pub-0000000000000000/0000000001");

        AdsHelper.setNativeId("ca-app-pub-0000000000000000/0000000002");

        AdsHelper.setInterstitialId("ca-app-pub-0000000000000000/0000000003");

        AdsHelper.setRewardedId("ca-app-pub-0000000000000000/0000000004");

        AdsHelper.setAppOpenId("ca-app-pub-0000000000000000/0000000005");

        AdsHelper.init(this);

        AdsHelper.loadInterstitial(this);
    }
}
