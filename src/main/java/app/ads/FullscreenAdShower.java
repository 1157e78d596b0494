/*
 * Ad that AdDisplayer can show full screen, given the host activity, placement key, ad info,
 * format and a listener for the result.
 */
package app.ads;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.model.AdFormat;
import app.ads.model.AdInfo;
import app.ads.model.AdShowListener;

public interface FullscreenAdShower extends AdInstance {
    void showAd(AppCompatActivity appCompatActivity, String placeKey, AdInfo adInfo, AdFormat format, AdShowListener listener);
}
