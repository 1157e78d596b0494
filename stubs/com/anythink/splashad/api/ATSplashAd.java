/* Stand-in for the TopOn (AnyThink) SDK (not served here): a plain stand-in written from the app's calls. */
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.anythink.core.api.AdError;
import com.anythink.standin.TopOnAd;
import com.anythink.standin.TopOnStandIn;

public class ATSplashAd extends TopOnAd {
    private ATSplashExListener listener;

    /**
     * timeoutMs is ignored here, so onAdLoadTimeout never comes, unlike the SDK, which reports a
     * load that runs past that time.
     */
    public ATSplashAd(Context context, String placementId, ATSplashExListener listener, int timeoutMs) {
        super(placementId);
        this.listener = listener;
    }

    public void setAdListener(ATSplashExListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        startLoad();
    }

    public void show(Activity activity, ViewGroup container) {
        if (!startShow()) {
            TopOnStandIn.post(() -> {
                if (listener != null) listener.onNoAdError(new AdError("4005", "Ad not ready"));
            });
            return;
        }
        TopOnStandIn.post(() -> {
            if (listener != null) listener.onAdShow(shown);
        });
    }

    @Override
    protected void onLoaded() {
        if (listener != null) listener.onAdLoaded(false);
    }

    @Override
    protected void onFailed() {
        if (listener != null) listener.onNoAdError(TopOnStandIn.noFill());
    }

    @Override
    public void click() {
        if (listener != null) listener.onAdClick(shown);
    }

    @Override
    public void close() {
        if (listener != null) listener.onAdDismiss(shown, new ATSplashAdExtraInfo());
    }
}
