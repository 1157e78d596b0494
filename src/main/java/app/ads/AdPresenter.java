package app.ads;

import com.talrarel.mahjong.puzzle.tower.MahjongTowerPuzzleSingleActivity;

import adtype.AdUnitInfo;
import analytics.AnalyticsTracker;

/**
 * Ad shown through present, which also receives an AnalyticsTracker.
 */
public interface AdPresenter extends AdInstance {
    void present(MahjongTowerPuzzleSingleActivity activity, String placeKey, AdUnitInfo adInfo, AnalyticsTracker analyticsTracker);
}
