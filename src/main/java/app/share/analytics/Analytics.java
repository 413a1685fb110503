/*
 * Logs analytics events off the calling thread, starting one new thread per event. Null or empty
 * event names are dropped. logEvent sends the name with one empty-valued parameter keyed by that
 * name. logEventParams sends a parameter map.
 */
package app.share.analytics;

import android.text.TextUtils;

import java.util.HashMap;

public class Analytics {
    public static void logEvent(String str) {
        if (!TextUtils.isEmpty(str)) {
            synchronized (Analytics.class) {
                if (!TextUtils.isEmpty(str)) {
                    new Thread(new AnalyticsSingleTask(str, "")).start();
                }
            }
        }
    }

    public static void logEventParams(String str, HashMap<String, String> hashMap) {
        if (!TextUtils.isEmpty(str)) {
            synchronized (Analytics.class) {
                if (!TextUtils.isEmpty(str)) {
                    new Thread(new AnalyticsMapTask(hashMap, str)).start();
                }
            }
        }
    }
}
