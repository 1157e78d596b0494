/*
 * Same showAd contract as FullscreenAdShower, but a separate type; AdDisplayer only shows
 * loadBeans that are FullscreenAdShower.
 */
package app.ads;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.model.AdFormat;
import app.ads.model.AdInfo;
import app.ads.model.AdShowListener;

public interface ShowableAd extends AdInstance {
    void showAd(AppCompatActivity appCompatActivity, String placeKey, AdInfo adInfo, AdFormat format, AdShowListener listener);
}
