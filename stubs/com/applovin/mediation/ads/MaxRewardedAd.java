/* Stand-in for the AppLovin MAX SDK (not served here): a plain stand-in written from the app's calls. */
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.standin.FullscreenStandIn;

import java.util.HashMap;
import java.util.Map;

/** One shared instance per ad unit; destroy drops it. */
public class MaxRewardedAd extends FullscreenStandIn {
    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, "REWARDED");
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Context context) {
        MaxRewardedAd ad = INSTANCES.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            INSTANCES.put(adUnitId, ad);
        }
        return ad;
    }

    @Override
    public void destroy() {
        super.destroy();
        synchronized (MaxRewardedAd.class) {
            INSTANCES.remove(getAdUnitId());
        }
    }
}
