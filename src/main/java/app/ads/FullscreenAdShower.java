package app.ads;

import androidx.appcompat.app.AppCompatActivity;

import adtype.AdFormat;
import adtype.AdShowListener;
import adtype.AdUnitInfo;

/**
 * The only ad type AdDisplayer.show hands a cached entry to.
 */
public interface FullscreenAdShower extends AdInstance {
    void showAd(AppCompatActivity appCompatActivity, String str, AdUnitInfo adInfo, AdFormat format, AdShowListener listener);
}
