/* Stand-in for the AppLovin MAX SDK (not served here): a plain stand-in written from the app's calls. */
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.standin.FullscreenStandIn;

public class MaxAppOpenAd extends FullscreenStandIn {
    public MaxAppOpenAd(String adUnitId, Context context) {
        super(adUnitId, "APPOPEN");
    }
}
