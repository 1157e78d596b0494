/* Stand-in for the TopOn (AnyThink) SDK (not served here): a plain stand-in written from the app's calls. */
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.AdError;
import com.anythink.standin.TopOnAd;
import com.anythink.standin.TopOnStandIn;

public class ATRewardVideoAd extends TopOnAd {
    private ATRewardVideoListener listener;

    public ATRewardVideoAd(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        startLoad();
    }

    /**
     * Ignores the activity and starts none, unlike the SDK, which plays the video in its own
     * activity; screenOpened only imitates that cover.
     */
    public void show(Activity activity) {
        if (!startShow()) {
            TopOnStandIn.post(() -> {
                if (listener != null) listener.onRewardedVideoAdPlayFailed(new AdError("4005", "Ad not ready"), null);
            });
            return;
        }
        if (TopOnStandIn.screenOpened != null) TopOnStandIn.screenOpened.run();
        TopOnStandIn.post(() -> {
            if (listener != null) listener.onRewardedVideoAdPlayStart(shown);
        });
    }

    @Override
    protected void onLoaded() {
        if (listener != null) listener.onRewardedVideoAdLoaded();
    }

    @Override
    protected void onFailed() {
        if (listener != null) listener.onRewardedVideoAdFailed(TopOnStandIn.noFill());
    }

    @Override
    public void click() {
        if (listener != null) listener.onRewardedVideoAdPlayClicked(shown);
    }

    @Override
    public void reward() {
        if (listener != null) {
            listener.onRewardedVideoAdPlayEnd(shown);
            listener.onReward(shown);
        }
    }

    @Override
    public void close() {
        if (TopOnStandIn.screenClosed != null) TopOnStandIn.screenClosed.run();
        if (listener != null) listener.onRewardedVideoAdClosed(shown);
    }
}
