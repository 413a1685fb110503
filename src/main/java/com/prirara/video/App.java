/*
 * Sets up process-wide state when the application starts. It publishes itself through the static
 * instance, obtains the Firebase Analytics object, starts AppsFlyer attribution with an
 * AttributionListener, then logs a home_view event.
 */
package com.prirara.video;

import android.app.Application;

import app.share.AttributionListener;
import app.share.analytics.Analytics;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.Executor;

public class App extends Application {

    /**
     * Stays null until VideoModel.fetchVideosAsync first assigns AsyncTask's pool to it.
     */
    public Executor executor;
    public static App instance;
    public static FirebaseAnalytics analytics;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so DataManager and VideoModel can use App.instance as their
        // context.
        instance = this;
        analytics = FirebaseAnalytics.getInstance(this);
        AttributionListener attributionListener = new AttributionListener(this);
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", attributionListener, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this);
        Analytics.logEvent("home_view");
    }
}
