package com.talrarel.mahjong.puzzle.tower;

import android.os.Bundle;
import android.util.Log;

import app.ads.AdCache;
import app.ads.AdGlobals;
import app.ads.AdPreloader2;
import app.ads.AdPresenter;
import app.ads.CacheEntry;
import app.ads.RewardAdHolder;
import app.ads.ShowableAd;
import app.ads.model.AdFormat;
import app.ads.model.AdShowListener;
import app.ads2.AbstractAdsEncoder;
import app.analytics.AdType;
import app.analytics.AnalyticsTracker;
import app.analytics.Reporter;

/** The game's ad and report bridge: static members the app's code calls. */
public class MahjongTowerPuzzleAdsUtil {
    private static final String TAG = "MahjongTowerPuzzleAds";

    /** Set once the ad SDKs are initialised. */
    public static boolean isInitalizeSdk = false;
    /** The game's receiver of ad events; the reward goes to its onAdReward. */
    public static MahjongTowerPuzzleAdsProxy mRewardJavaObject;
    /** The reward name of the rewarded show in progress, handed back with the reward. */
    public static String showRewardName = "";
    /** Interstitials load from MAX only (the TopOn interstitial is left out of the build). */
    public static final AdPreloader2 interstitialPreloader = new AdPreloader2(AdFormat.INTERSTITIAL);

    public static void OutputLog(String msg) {
        Log.d(TAG, msg);
    }

    /** The report type of a format, as CoreEventId/CodeFormatter take it. */
    public static int ChangeToReportAdType(AdFormat format) {
        switch (format) {
            case BANNER:
                return 0;
            case REWARD:
                return 1;
            case OPEN:
                return 2;
            case INTERSTITIAL:
                return 3;
            default:
                return 5;
        }
    }

    /** The game ships no language table to this side: the default text is the text. */
    public static String GetLanguageText(String id, String defaultText) {
        return defaultText;
    }

    public static void reportSubEvent(String event, String value, String extra) {
        Reporter.sendEvent(event, Reporter.buildParams(value, extra));
    }

    public static app.analytics.AdFormat ChangeToCoreAdType(AdFormat format) {
        switch (format) {
            case NATIVE:
                return app.analytics.AdFormat.Native;
            case BANNER:
                return app.analytics.AdFormat.Banner;
            case REWARD:
                return app.analytics.AdFormat.Rewarded;
            case INTERSTITIAL:
                return app.analytics.AdFormat.Interstitial;
            default:
                return app.analytics.AdFormat.Open;
        }
    }

    public static void reportPingbackEvent(app.analytics.AdFormat core, AdType type, double revenue,
                                           int platformTypeServer, int platformRealNumberType, String sceneName) {
        core.reportPingBack(revenue, platformTypeServer, platformRealNumberType, type, sceneName);
    }

    public static void setSdkPref(String key, String value) {
        MahjongTowerPuzzlePref.putString(key, value);
    }

    /** A one-parameter event to the game's analytics, when the game handed one in. */
    public static void reportFirebaseEventNew(String event, String key, String value) {
        AnalyticsTracker tracker = AdGlobals.INSTANCE.getConfig();
        if (tracker != null) {
            Bundle bundle = new Bundle();
            bundle.putString(key, value);
            tracker.logBundle(bundle, event);
        }
    }

    /**
     * The game's rewarded show: the best cached REWARD ad leaves the cache, a refill starts, and the
     * ad shows; the reward goes to mRewardJavaObject.onAdReward(rewardName), the result to listener.
     */
    public static void showRewardAd(MahjongTowerPuzzleSingleActivity activity, String rewardName, AnalyticsTracker listener) {
        AbstractAdsEncoder.reportShowCache(AdFormat.REWARD, rewardName, AdCache.INSTANCE.count(AdFormat.REWARD));
        CacheEntry entry = AdCache.INSTANCE.getBest(AdFormat.REWARD);
        if (entry == null) {
            listener.onShowResult(false, false, -1);
            return;
        }
        AdCache.INSTANCE.remove(AdFormat.REWARD, entry);
        RewardAdHolder.rewardHolder.tryLoad(false);
        showRewardName = rewardName;
        if (entry.loadBean instanceof AdPresenter) {
            ((AdPresenter) entry.loadBean).showAd(activity, rewardName, entry.adInfo, listener);
        }
    }

    /** The game's interstitial show: the best cached MAX interstitial, as showRewardAd does. */
    public static void showInterstitialAd(MahjongTowerPuzzleSingleActivity activity, String scene, AdShowListener listener) {
        AbstractAdsEncoder.reportShowCache(AdFormat.INTERSTITIAL, scene, AdCache.INSTANCE.count(AdFormat.INTERSTITIAL));
        CacheEntry entry = AdCache.INSTANCE.getBest(AdFormat.INTERSTITIAL);
        if (entry == null) {
            listener.onShowResult(false, false, -1);
            return;
        }
        AdCache.INSTANCE.remove(AdFormat.INTERSTITIAL, entry);
        interstitialPreloader.tryLoad(false);
        if (entry.loadBean instanceof ShowableAd) {
            ((ShowableAd) entry.loadBean).showAd(activity, scene, entry.adInfo, AdFormat.INTERSTITIAL, listener);
        }
    }
}
