/*
 * Copies a string map into a Bundle and hands it, with the event name, to the app's analytics
 * object on the thread that runs it.
 */
package app.share.analytics;

import android.os.Bundle;

import com.prirara.video.App;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsMapTask implements Runnable {
    public final HashMap<String, String> params;
    public final String eventName;

    public AnalyticsMapTask(HashMap<String, String> params, String eventName) {
        this.params = params;
        this.eventName = eventName;
    }

    @Override
    public void run() {
        try {
            // A null or empty map logs nothing, not even the bare event name.
            if (params != null && params.size() > 0) {
                Bundle bundle = new Bundle();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
                App.analytics.a.c(null, eventName, bundle, false, true, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
