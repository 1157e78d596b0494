package com.talrarel.mahjong.puzzle.tower;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.anythink.standin.TopOnStandIn;
import com.applovin.standin.MaxStandIn;

import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import app.ads.AdDisplayer;
import app.ads.AdScreenHost;
import app.ads.model.AdShowListener;
import app.analytics.AnalyticsTracker;

/**
 * StartApp's ad steps: the game's show requests (show=open|reward|interstitial) and the user's
 * actions on the ad on screen (ad=close|reward|click), printing what the game's listener and
 * receiver (MahjongTowerPuzzleAdsProxy) get.
 */
final class AdStartSteps {
    /** The game's show listener and reward-result tracker. */
    static final class Printer implements AdShowListener, AnalyticsTracker {
        public void onShowResult(boolean shown, boolean rewarded, int networkId) {
            System.out.println("show result: shown=" + shown + " rewarded=" + rewarded + " network=" + networkId);
        }

        public void onConversionData(Map<String, Object> data) {
        }

        public void logBundle(Bundle bundle, String eventName) {
        }

        public void logMap(String eventName, Map<String, Object> params) {
        }
    }

    private static final Printer PRINTER = new Printer();
    /** The host of the ad activities over the main activity, set by StartApp. */
    static AdScreenHost host;

    private AdStartSteps() {
    }

    /**
     * The game's receiver, set before the first ad step (the app-open ad at start reports to it);
     * a TopOn full-screen ad's activity covers the main activity while it is on screen.
     */
    static void handInReceiver(ActivityController<MahjongTowerPuzzleSingleActivity> app) {
        if (MahjongTowerPuzzleAdsUtil.mRewardJavaObject != null) return;
        TopOnStandIn.screenOpened = app::pause;
        TopOnStandIn.screenClosed = app::resume;
        MahjongTowerPuzzleAdsProxy proxy = new MahjongTowerPuzzleAdsProxy();
        proxy.setInstance((MahjongTowerPuzzleAdsProxyInterface) Proxy.newProxyInstance(
                AdStartSteps.class.getClassLoader(), new Class[]{MahjongTowerPuzzleAdsProxyInterface.class},
                (p, m, a) -> {
                    System.out.println("game receiver: " + m.getName() + Arrays.toString(a));
                    return null;
                }));
        MahjongTowerPuzzleAdsUtil.mRewardJavaObject = proxy;
    }

    /**
     * Runs the main looper (and the SDK stand-ins' callbacks) for ms of app time, the host taking a
     * finished ad activity down and launching a started one.
     */
    static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(1);
            Activity done = host.takeDownFinished();
            if (done != null) System.out.println("ad activity finished" + (host.inBackground() ? ", closed by the app" : "")
                    + ": " + done.getClass().getName());
            Activity opened = host.launchStarted();
            if (opened != null) System.out.println("ad activity opened over the main activity: " + opened.getClass().getName());
        }
    }

    static void show(ActivityController<MahjongTowerPuzzleSingleActivity> app, String format)
            throws InterruptedException {
        handInReceiver(app);
        MahjongTowerPuzzleSingleActivity activity = app.get();
        idle(3000);
        switch (format) {
            case "open":
                AdDisplayer.show(activity, "start_app", -1, PRINTER);
                break;
            case "reward":
                MahjongTowerPuzzleAdsUtil.showRewardAd(activity, "start_app_reward", PRINTER);
                break;
            case "interstitial":
                MahjongTowerPuzzleAdsUtil.showInterstitialAd(activity, "start_app", PRINTER);
                break;
            default:
                System.out.println("Unknown ad format: " + format);
        }
        idle(500);
        System.out.println("on screen: MAX " + MaxStandIn.current() + ", TopOn " + TopOnStandIn.current);
    }

    /** The user's action on the ad on screen (MAX first, else TopOn). */
    static void act(ActivityController<MahjongTowerPuzzleSingleActivity> app, String action)
            throws InterruptedException {
        handInReceiver(app);
        idle(3000);
        boolean max = MaxStandIn.current() != null;
        boolean done;
        switch (action) {
            case "close":
                done = max ? MaxStandIn.close() : TopOnStandIn.close();
                break;
            case "reward":
                done = max ? MaxStandIn.reward() : TopOnStandIn.reward();
                break;
            case "click":
                done = max ? MaxStandIn.click() : TopOnStandIn.click();
                break;
            default:
                done = false;
        }
        System.out.println("ad " + action + (done ? "" : ": no ad on screen"));
        idle(500);
    }
}
