/* Stand-in for the TopOn (AnyThink) SDK (not served here): a plain stand-in written from the app's calls. */
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.AdError;
import com.anythink.standin.TopOnAd;
import com.anythink.standin.TopOnStandIn;

public class ATInterstitial extends TopOnAd {
    private ATInterstitialListener listener;

    public ATInterstitial(Context context, String placementId) {
        // This stub drops the context; the TopOn SDK keeps it to load the ad.
        super(placementId);
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        startLoad();
    }

    public void show(Activity activity) {
        if (!startShow()) {
            TopOnStandIn.post(() -> {
                if (listener != null) listener.onInterstitialAdVideoError(new AdError("4005", "Ad not ready"));
            });
            return;
        }
        if (TopOnStandIn.screenOpened != null) TopOnStandIn.screenOpened.run();
        TopOnStandIn.post(() -> {
            if (listener != null) listener.onInterstitialAdShow(shown);
        });
    }

    @Override
    protected void onLoaded() {
        if (listener != null) listener.onInterstitialAdLoaded();
    }

    @Override
    protected void onFailed() {
        if (listener != null) listener.onInterstitialAdLoadFail(TopOnStandIn.noFill());
    }

    /**
     * Clicks are triggered by code only in this stub; in the TopOn SDK they come from user taps.
     */
    @Override
    public void click() {
        if (listener != null) listener.onInterstitialAdClicked(shown);
    }

    @Override
    public void close() {
        if (TopOnStandIn.screenClosed != null) TopOnStandIn.screenClosed.run();
        if (listener != null) listener.onInterstitialAdClose(shown);
    }
}
