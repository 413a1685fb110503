/*
 * Receives AppsFlyer attribution callbacks without keeping any state: the constructor ignores its
 * App argument, the two data callbacks only walk their map keys, and the two failure callbacks
 * take no action.
 */
package app.share;

import com.appsflyer.AppsFlyerConversionListener;
import com.prirara.video.App;

import java.util.Map;

public class AttributionListener implements AppsFlyerConversionListener {
    public AttributionListener(App app) {
    }

    @Override
    public void onConversionDataSuccess(Map<String, Object> map) {
        for (String str : map.keySet()) {
        }
    }

    @Override
    public void onConversionDataFail(String str) {
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> map) {
        for (String str : map.keySet()) {
        }
    }

    @Override
    public void onAttributionFailure(String str) {
    }
}
