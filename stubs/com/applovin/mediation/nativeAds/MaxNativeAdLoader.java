/* Stand-in for the AppLovin MAX SDK (not served here): a plain stand-in written from the app's calls. */
package com.applovin.mediation.nativeAds;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.standin.MaxStandIn;

/**
 * A non-empty unit loads a native ad on the main looper; render fills the view and pays the
 * impression's revenue; MaxStandIn.click() clicks the ad last rendered.
 */
public class MaxNativeAdLoader {
    private final String adUnitId;
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public void loadAd() {
        MaxStandIn.post(() -> {
            if (listener == null) return;
            if (MaxStandIn.fill && adUnitId != null && !adUnitId.isEmpty()) {
                listener.onNativeAdLoaded(null, MaxStandIn.newAd(adUnitId, "NATIVE"));
            } else {
                listener.onNativeAdLoadFailed(adUnitId, MaxStandIn.error(204, "No fill"));
            }
        });
    }

    public boolean render(MaxNativeAdView view, final MaxAd ad) {
        if (view == null || ad == null) return false;
        view.fill("Stand-in ad", "A native ad of " + ad.getNetworkName(), "Install");
        MaxStandIn.current = new MaxStandIn.ShownAd() {
            public void click() {
                if (listener != null) listener.onNativeAdClicked(ad);
            }

            public void reward() {
            }

            public void close() {
            }
        };
        MaxStandIn.post(() -> {
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
        return true;
    }

    public void destroy(MaxAd ad) {
        listener = null;
        revenueListener = null;
    }

    public void destroy() {
        destroy(null);
    }
}
