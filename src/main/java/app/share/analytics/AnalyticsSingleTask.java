package app.share.analytics;

import android.os.Bundle;

import com.prirara.video.App;

/**
 * Logs one event using key as the name with a single key-value parameter.
 */
public final class AnalyticsSingleTask implements Runnable {
    public final String key;
    public final String value;

    public AnalyticsSingleTask(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        Bundle bundle = new Bundle();
        bundle.putString(this.key, this.value);
        App.analytics.a.c(null, this.key, bundle, false, true, null);
    }
}
