package app.ads;

import com.talrarel.mahjong.puzzle.tower.MahjongTowerPuzzleSingleActivity;

import app.ads.model.AdInfo;
import app.analytics.AnalyticsTracker;

/**
 * Ad shown through showAd, which also receives an AnalyticsTracker.
 */
public interface AdPresenter extends AdInstance {
    void showAd(MahjongTowerPuzzleSingleActivity activity, String placeKey, AdInfo adInfo, AnalyticsTracker analyticsTracker);
}
