/* Stand-in for the AppLovin MAX SDK (not served here): a plain stand-in written from the app's calls. */
package com.applovin.impl;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRequestListener;
import com.applovin.mediation.MaxAdRevenueListener;

/** SDK-internal listener relay: A pays revenue, H reports a request start. */
public class l2_2 {
    public static void A(boolean firstCall, MaxAdRevenueListener listener, MaxAd ad) {
        if (listener != null) listener.onAdRevenuePaid(ad);
    }

    public static void H(boolean firstCall, MaxAdRequestListener listener, String adUnitId) {
        if (listener != null) listener.onAdRequestStarted(adUnitId);
    }
}
