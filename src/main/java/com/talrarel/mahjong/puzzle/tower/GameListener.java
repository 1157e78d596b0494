package com.talrarel.mahjong.puzzle.tower;

import app.ads.model.AdShowListener;

/**
 * The game's callback for one kind of request: kind 23 is the app-open ad shown at start, whose
 * result goes to the game's receiver (MahjongTowerPuzzleAdsUtil.mRewardJavaObject).
 */
public class GameListener implements AdShowListener {
    public final int kind;

    public GameListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onShowResult(boolean shown, boolean rewarded, int networkId) {
        MahjongTowerPuzzleAdsUtil.OutputLog("GameListener(" + kind + ") shown:" + shown + " network:" + networkId);
        MahjongTowerPuzzleAdsProxy proxy = MahjongTowerPuzzleAdsUtil.mRewardJavaObject;
        if (proxy == null || kind != 23) {
            return;
        }
        if (shown) {
            proxy.onAdClose("open");
        } else {
            proxy.onAdShowFailed("open");
        }
    }
}
