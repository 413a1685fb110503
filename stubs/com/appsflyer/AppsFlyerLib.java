package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppsFlyer attribution service: a plain stand-in that logs its calls to
 * android.util.Log (tag AppsFlyer), sends nothing and never calls the listener back.
 */
public final class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.i("AppsFlyer", "init");
        return this;
    }

    public void startTracking(Application application) {
        Log.i("AppsFlyer", "startTracking " + application.getPackageName());
    }
}
