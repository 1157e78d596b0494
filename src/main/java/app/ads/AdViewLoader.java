/*
 * Ad type that can build a view-based ad into a given FrameLayout for the activity and report
 * through a BannerContainer. It can also show itself like a fullscreen ad.
 */
package app.ads;

import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.talrarel.mahjong.puzzle.tower.MahjongTowerPuzzleSingleActivity;

import app.ads.model.AdFormat;
import app.ads.model.AdInfo;
import app.ads.model.AdShowListener;

public interface AdViewLoader extends AdInstance {
    AdInstance createAdView(MahjongTowerPuzzleSingleActivity activity, FrameLayout bannerContainer, String placeKey, AdFormat format, BannerContainer callback);

    void showAd(AppCompatActivity appCompatActivity, String placeKey, AdInfo adInfo, AdFormat format, AdShowListener listener);
}
