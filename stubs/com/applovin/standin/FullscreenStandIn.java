/* Stand-in for the AppLovin MAX SDK (not served here): a plain stand-in written from the app's calls. */
package com.applovin.standin;

import android.content.Intent;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

/**
 * The common part of the MAX full-screen ads: a non-empty unit loads on the main looper, a show
 * starts AppLovinFullscreenActivity, which reports display and revenue once it is created, and
 * MaxStandIn's click/reward/close act on the ad on screen; a close finishes the activity.
 */
public abstract class FullscreenStandIn implements MaxStandIn.ShownAd {
    private final String adUnitId;
    private final String format;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;
    private MaxAd shown;
    private MaxAd undisplayed;

    protected FullscreenStandIn(String adUnitId, String format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public void loadAd() {
        MaxStandIn.post(() -> {
            if (MaxStandIn.fill && adUnitId != null && !adUnitId.isEmpty()) {
                loaded = MaxStandIn.newAd(adUnitId, format);
                if (listener != null) listener.onAdLoaded(loaded);
            } else if (listener != null) {
                listener.onAdLoadFailed(adUnitId, MaxStandIn.error(204, "No fill"));
            }
        });
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void showAd() {
        final MaxAd ad = loaded;
        if (ad == null) {
            MaxStandIn.post(() -> {
                if (listener != null) {
                    listener.onAdDisplayFailed(MaxStandIn.newAd(adUnitId, format), MaxStandIn.error(-24, "Ad not ready"));
                }
            });
            return;
        }
        loaded = null;
        shown = undisplayed = ad;
        MaxStandIn.current = this;
        MaxStandIn.context.startActivity(new Intent(MaxStandIn.context, AppLovinFullscreenActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The ad activity is created: the ad shown in it reports display and revenue, once. */
    public void displayed() {
        final MaxAd ad = undisplayed;
        undisplayed = null;
        if (ad == null || !MaxStandIn.displays) return;
        MaxStandIn.post(() -> {
            if (listener != null) listener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
    }

    public void destroy() {
        loaded = null;
        listener = null;
        revenueListener = null;
        if (MaxStandIn.current == this) MaxStandIn.current = null;
    }

    @Override
    public void click() {
        if (listener != null && shown != null) listener.onAdClicked(shown);
    }

    @Override
    public void reward() {
        if (listener instanceof MaxRewardedAdListener && shown != null) {
            ((MaxRewardedAdListener) listener).onUserRewarded(shown, new MaxReward() {
                public String getLabel() {
                    return "coins";
                }

                public int getAmount() {
                    return 1;
                }
            });
        }
    }

    @Override
    public void close() {
        MaxAd ad = shown;
        shown = undisplayed = null;
        if (MaxStandIn.screen != null) MaxStandIn.screen.finish();
        MaxStandIn.screen = null;
        if (listener != null && ad != null) listener.onAdHidden(ad);
    }
}
