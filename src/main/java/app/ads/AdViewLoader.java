package app.ads;

import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.talrarel.mahjong.puzzle.tower.MahjongTowerPuzzleSingleActivity;

import adtype.AdFormat;
import adtype.AdShowListener;
import adtype.AdUnitInfo;

public interface AdViewLoader extends AdInstance {
    /**
     * Ad type that loads a banner into a FrameLayout and can also be shown through the same showAd
     * signature.
     */
    AdInstance loadBanner(MahjongTowerPuzzleSingleActivity activity, FrameLayout bannerContainer, String placeKey, AdFormat format, BannerContainer callback);

    void showAd(AppCompatActivity appCompatActivity, String placeKey, AdUnitInfo adInfo, AdFormat format, AdShowListener listener);
}
