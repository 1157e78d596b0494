package app.analytics;

import android.os.Bundle;

import java.util.Map;

/**
 * Handed in by the game (held in AdGlobals.config): receives the AppsFlyer conversion data, the
 * analytics events built from ad revenue and purchases, and the show results of rewarded ads.
 */
public interface AnalyticsTracker {
    void onConversionData(Map<String, Object> data);

    void logBundle(Bundle bundle, String eventName);

    void logMap(String eventName, Map<String, Object> params);

    void onShowResult(boolean shown, boolean rewarded, int networkId);
}
