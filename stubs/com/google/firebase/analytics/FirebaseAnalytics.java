package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the Firebase analytics service: a plain stand-in that writes each event, its name
 * and its parameters, to android.util.Log (tag FirebaseAnalytics) and keeps nothing else.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public final Recorder a = new Recorder();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public static final class Recorder {
        public void c(String origin, String name, Bundle parameters, boolean isPublic, boolean intercept, Long timestamp) {
            Log.i("FirebaseAnalytics", "event " + name + " " + parameters);
        }
    }
}
