package app.ads;

import androidx.appcompat.app.AppCompatActivity;

import adtype.AdFormat;
import adtype.AdShowListener;
import adtype.AdUnitInfo;

/**
 * Separate from FullscreenAdShower, so AdDisplayer.show never shows it.
 */
public interface ShowableAd extends AdInstance {
    void showAd(AppCompatActivity appCompatActivity, String placeKey, AdUnitInfo adInfo, AdFormat format, AdShowListener listener);
}
