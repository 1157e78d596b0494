/*
 * Sets up shared state when the process starts. It registers the application and preferences,
 * hooks the lifecycle tracker, fills the analytics parameters from resources and then initialises
 * reporting.
 */
package com.talrarel.mahjong.puzzle.tower;

import android.app.Application;

import app.ads.AdGlobals;
import app.ads.SdkInitializer;
import app.analytics.Reporter;
import app.analytics.Settings;
import params.ParamBundle;

public class MahjongTowerPuzzleApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AdGlobals.INSTANCE.setApplication(this);
        MahjongTowerPuzzlePref.init(this);
        registerActivityLifecycleCallbacks(app.ads.AdSdkHolder.tracker.callbacks);
        // The parameters are filled on the shared Settings instance before Reporter.INSTANCE.init
        // receives it.
        ParamBundle params = Settings.getInstance().params;
        params.name = getString(R.string.analytics_name);
        params.code = getResources().getInteger(R.integer.analytics_app_id);
        params.label = getString(R.string.analytics_sign_key);
        params.group = getString(R.string.appsflyer_key);
        params.source = getString(R.string.analytics_device_tag);
        params.tag = getString(R.string.analytics_client_tag);
        // Uploader reads this value; an empty string resource makes canUpload answer false.
        params.reportUrl = getString(R.string.report_url);
        Reporter.INSTANCE.init(this, Settings.getInstance());
        // The ad SDK init (after Reporter.INSTANCE.init): the first preloads, then the app-open ad.
        SdkInitializer.start(this);
    }
}
