/* Stand-in for the AppLovin MAX SDK (not served here): a plain stand-in written from the app's calls. */
package com.applovin.mediation.nativeAds.adPlacer;

/** SDK-internal: a(placer, position) is the placer's posted step for an ad position. */
public class MaxAdPlacer {
    public int lastPosition = -1;

    public static void a(MaxAdPlacer placer, int position) {
        placer.lastPosition = position;
    }
}
