/*
 * An AnalyticsTracker whose four callbacks only print what they receive to standard output; a test
 * can subclass it and override a single callback, as AppsFlyerTest does for conversion data.
 */
package app.analytics;

import android.os.Bundle;

import java.util.Map;

/** The game's part: an AnalyticsTracker that prints what it receives. */
public class PrintingTracker implements AnalyticsTracker {
    @Override
    public void onConversionData(Map<String, Object> data) {
        System.out.println("tracker conversion data: " + data);
    }

    @Override
    public void logBundle(Bundle bundle, String eventName) {
        System.out.println("tracker bundle event: " + eventName + " " + bundle);
    }

    @Override
    public void logMap(String eventName, Map<String, Object> params) {
        System.out.println("tracker map event: " + eventName + " " + params);
    }

    @Override
    public void onShowResult(boolean shown, boolean rewarded, int networkId) {
        System.out.println("tracker show result: shown=" + shown + " rewarded=" + rewarded + " network=" + networkId);
    }
}
