/*
 * Contract that the ad proxy's receiver implements: one callback for each proxy method, with the
 * same name and arguments.
 */
package com.talrarel.mahjong.puzzle.tower;

public interface MahjongTowerPuzzleAdsProxyInterface {
    void onAFConversionListener(String adformat);

    void onLandingListener(String adformat);

    void onAdLoaded(Double adPlacement, String adformat);

    void onAdShowSuccess(String adformat);

    void onAdShowFailed(String adformat);

    void onAdClicked(String adformat);

    void onAdRevenuePaid(Double revenue);

    void onAdReward(String adformat);

    void onAdClose(String adformat);

    void onAdIdType(int adIdType, int adIdindex);

}
