/*
 * Forwards ad and attribution events to one registered MahjongTowerPuzzleAdsProxyInterface
 * receiver. Each method checks for null and then passes its arguments on unchanged, so events that
 * arrive before setInstance, or after it is given null, are dropped without error.
 */
package com.talrarel.mahjong.puzzle.tower;

import androidx.annotation.Keep;

/**
 * Keeps the class and its member names through code shrinking, so callers that look these methods
 * up by name still find them.
 */
@Keep
public class MahjongTowerPuzzleAdsProxy {
    private static final String TAG = "Unity";
    /**
     * The single receiver. setInstance replaces it, and while it is null every event is ignored.
     */
    private MahjongTowerPuzzleAdsProxyInterface mInterface;

    /**
     * A later call replaces the earlier receiver, and passing null stops forwarding.
     */
    public void setInstance(MahjongTowerPuzzleAdsProxyInterface instance) {
        mInterface = instance;
    }

    public void onAFConversionListener(String adformat) {
        if (mInterface != null) {
            mInterface.onAFConversionListener(adformat);
        }
    }

    public void onLandingListener(String adformat) {
        if (mInterface != null) {
            mInterface.onLandingListener(adformat);
        }
    }

    public void onAdLoaded(Double adPlacement, String adformat) {
        if (mInterface != null) {
            mInterface.onAdLoaded(adPlacement, adformat);
        }
    }

    public void onAdShowSuccess(String adformat) {
        if (mInterface != null) {
            mInterface.onAdShowSuccess(adformat);
        }
    }

    public void onAdShowFailed(String adformat) {
        if (mInterface != null) {
            mInterface.onAdShowFailed(adformat);
        }
    }

    public void onAdClicked(String adformat) {
        if (mInterface != null) {
            mInterface.onAdClicked(adformat);
        }
    }

    public void onAdRevenuePaid(Double revenue) {
        if (mInterface != null) {
            mInterface.onAdRevenuePaid(revenue);
        }
    }

    public void onAdReward(String adformat) {
        if (mInterface != null) {
            mInterface.onAdReward(adformat);
        }
    }

    public void onAdClose(String adformat) {
        if (mInterface != null) {
            mInterface.onAdClose(adformat);
        }
    }

    public void onAdIdType(int adIdType, int adIdindex) {
        if (mInterface != null) {
            mInterface.onAdIdType(adIdType, adIdindex);
        }
    }

}
