package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static app.ads.AdShowTestSupport.cached;
import static app.ads.AdShowTestSupport.idleUntil;

import android.os.Looper;

import com.anythink.standin.TopOnStandIn;
import com.applovin.standin.MaxStandIn;
import com.talrarel.mahjong.puzzle.tower.MahjongTowerPuzzleAdsProxy;
import com.talrarel.mahjong.puzzle.tower.MahjongTowerPuzzleAdsProxyInterface;
import com.talrarel.mahjong.puzzle.tower.MahjongTowerPuzzleAdsUtil;
import com.talrarel.mahjong.puzzle.tower.MahjongTowerPuzzleSingleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ads.model.AdFormat;
import app.ads.model.AdInfo;
import app.ads.model.AdShowListener;
import app.analytics.AnalyticsTracker;

/** Jobs 3-6: the ad SDK init and preloads the Application starts, and the shows from the cache. */
@RunWith(RobolectricTestRunner.class)
public class AdLoadShowTest {
    private final List<String> game = new ArrayList<>();
    private final List<String> results = new ArrayList<>();
    private final Recorder listener = new Recorder();
    private MahjongTowerPuzzleSingleActivity activity;
    private AdScreenHost host;

    /** The game's show listener and reward-result tracker. */
    private class Recorder implements AdShowListener, AnalyticsTracker {
        public void onShowResult(boolean shown, boolean rewarded, int networkId) {
            results.add(shown + "," + rewarded + "," + networkId);
        }

        public void onConversionData(Map<String, Object> data) {
        }

        public void logBundle(android.os.Bundle bundle, String eventName) {
        }

        public void logMap(String eventName, Map<String, Object> params) {
        }
    }

    @Before
    public void setUp() {
        // Static ad state outlives a test in Robolectric's sandbox: each test starts it empty.
        AdCache.CACHE.clear();
        AdNetworkMapper.INSTANCE.getRegistry().clear();
        AdUtils.reviewedContent.clear();
        TimingConstants.lastNetworkId = -1;
        for (AdPreloader2 p : new AdPreloader2[]{AdDisplayer.PRELOADER, AdHelper.INSTANCE.getPreloader(),
                RewardAdHolder.rewardHolder, MahjongTowerPuzzleAdsUtil.interstitialPreloader}) {
            p.loading.set(false);
        }
        MaxStandIn.displays = true;
        MaxStandIn.current = null;
        TopOnStandIn.current = null;
        TopOnStandIn.screenOpened = TopOnStandIn.screenClosed = null;
        TopOnStandIn.ecpmByPlacement.clear();
        MahjongTowerPuzzleAdsProxy proxy = new MahjongTowerPuzzleAdsProxy();
        proxy.setInstance((MahjongTowerPuzzleAdsProxyInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{MahjongTowerPuzzleAdsProxyInterface.class}, (p, m, a) -> game.add(m.getName() + ":" + a[0])));
        MahjongTowerPuzzleAdsUtil.mRewardJavaObject = proxy;
    }

    private static int count(AdFormat format) {
        return AdCache.INSTANCE.count(format);
    }

    private static String sources(AdFormat format) {
        List<String> ids = new ArrayList<>();
        for (CacheEntry e : AdCache.INSTANCE.getAds(format)) ids.add(String.valueOf(e.adInfo.sourceId));
        ids.sort(null);
        return String.join(" ", ids);
    }

    /** Launches the main activity; the app-open ad shows on it at start and the user closes it. */
    private void startAndCloseAppOpen() throws InterruptedException {
        ActivityController<MahjongTowerPuzzleSingleActivity> app =
                Robolectric.buildActivity(MahjongTowerPuzzleSingleActivity.class).setup();
        activity = app.get();
        // A full-screen ad's activity covers the main activity while it is on screen; MAX's opens
        // over it and finishes on close.
        TopOnStandIn.screenOpened = app::pause;
        TopOnStandIn.screenClosed = app::resume;
        host = new AdScreenHost(app);
        idleUntil(() -> host.launchStarted() != null);
        assertTrue(game.isEmpty());
        assertTrue(MaxStandIn.close());
        assertNotNull(host.takeDownFinished());
        idleUntil(() -> game.contains("onAdClose:open"));
    }

    @Test
    public void startPreloadsEveryFormatFromBothPlatformsAndRefillsAfterAShow() throws Exception {
        idleUntil(() -> count(AdFormat.OPEN) == 3 && count(AdFormat.NATIVE) == 3
                && count(AdFormat.REWARD) == 3 && count(AdFormat.INTERSTITIAL) == 1);
        assertTrue(AdGlobals.INSTANCE.getAdsReady().get() && AdGlobals.INSTANCE.getReportStarted().get());
        assertEquals("20 26 26", sources(AdFormat.REWARD));
        AdInfo best = AdCache.INSTANCE.getBest(AdFormat.OPEN).adInfo;
        assertEquals(20, best.sourceId);
        assertEquals(2.0, best.ecpm, 1e-9);
        // The app-open show at start takes the MAX ad out; the refill loads MAX again and, with a
        // MAX ad cached, no TopOn unit.
        startAndCloseAppOpen();
        idleUntil(() -> count(AdFormat.OPEN) == 3 && !AdDisplayer.PRELOADER.loading.get());
        assertTrue(sources(AdFormat.OPEN).contains("20"));
    }

    @Test
    public void appOpenAtStartThenTheBestAdOfAnotherNetwork() throws Exception {
        startAndCloseAppOpen();
        idleUntil(() -> count(AdFormat.OPEN) == 3);
        // Leaving out network 9 (AppLovin) shows the TopOn splash, network 14 (firm 6).
        AdDisplayer.show(activity, "level_start", 9, listener);
        idleUntil(() -> TopOnStandIn.current != null);
        assertTrue(TopOnStandIn.close());
        idleUntil(() -> results.contains("true,false,14"));
        assertTrue(sources(AdFormat.OPEN).contains("20"));
    }

    @Test
    public void rewardReachesTheGameOnceAndTheResultTheListener() throws Exception {
        // The first TopOn unit pays best, so TopOn shows first, then MAX.
        TopOnStandIn.ecpmByPlacement.put("b6001mtpreward1", 5.0);
        startAndCloseAppOpen();
        idleUntil(() -> count(AdFormat.REWARD) == 3);
        MahjongTowerPuzzleAdsUtil.showRewardAd(activity, "coins", listener);
        idleUntil(() -> TopOnStandIn.current != null);
        assertTrue(TopOnStandIn.reward());
        assertTrue(TopOnStandIn.reward());
        assertTrue(results.isEmpty());
        assertTrue(TopOnStandIn.close());
        idleUntil(() -> results.contains("true,false,14"));
        assertEquals(1, game.stream().filter("onAdReward:coins"::equals).count());

        MahjongTowerPuzzleAdsUtil.showRewardAd(activity, "gems", listener);
        idleUntil(() -> host.launchStarted() != null);
        assertTrue(MaxStandIn.reward());
        assertTrue(MaxStandIn.reward());
        assertTrue(MaxStandIn.close());
        assertNotNull(host.takeDownFinished());
        idleUntil(() -> results.contains("true,false,9"));
        assertEquals(1, game.stream().filter("onAdReward:gems"::equals).count());
    }

    @Test
    public void interstitialShowsAndGuardsAnswerTheCaller() throws Exception {
        startAndCloseAppOpen();
        idleUntil(() -> count(AdFormat.INTERSTITIAL) == 1);
        MahjongTowerPuzzleAdsUtil.showInterstitialAd(activity, "level_end", listener);
        idleUntil(() -> host.launchStarted() != null);
        assertTrue(results.isEmpty());
        assertTrue(MaxStandIn.close());
        assertNotNull(host.takeDownFinished());
        idleUntil(() -> results.contains("true,false,9"));

        // Unit already loaded: the MAX rewarded unit stays registered while its ad is cached.
        List<AdInfo> loads = new ArrayList<>();
        idleUntil(() -> count(AdFormat.REWARD) == 3);
        HashMap<String, Object> params = new HashMap<>();
        params.put("platformId", 20);
        params.put("adUnitId", activity.getString(com.talrarel.mahjong.puzzle.tower.R.string.max_reward_unit));
        new RewardAdAdapter().load(params, loads::add);
        // Invalid parameters: an empty unit id.
        params.put("adUnitId", "");
        new InterstitialAdapter().load(params, loads::add);
        // Not initialised.
        AdGlobals.INSTANCE.getAdsReady().set(false);
        new AppOpenAdWrapper().load(params, loads::add);
        AdGlobals.INSTANCE.getAdsReady().set(true);
        assertEquals(3, loads.size());
        for (AdInfo info : loads) assertNull(info);

        // Not ready: an ad that never loaded answers a show with a failure.
        results.clear();
        new AppOpenAdWrapper().showAd(activity, "x", null, AdFormat.OPEN, listener);
        new RewardAdWrapper().showAd(activity, "x", null, listener);
        // A show that throws (no activity), and a splash container that the activity does not have.
        ((RewardAdWrapper) cached(AdFormat.REWARD, 26).loadBean).showAd(null, "x", null, listener);
        activity.getIntent().putExtra("bAfnwxNi", "no_such_container");
        ((SplashAdWrapper) cached(AdFormat.OPEN, 26).loadBean).showAd(activity, "x", null, AdFormat.OPEN, listener);
        assertEquals("[false,false,-1, false,false,-1, false,false,-1, false,false,-1]", results.toString());

        // A show whose display never comes counts as failed after 4 s.
        results.clear();
        idleUntil(() -> count(AdFormat.INTERSTITIAL) == 1);
        MaxStandIn.displays = false;
        MahjongTowerPuzzleAdsUtil.showInterstitialAd(activity, "level_end", listener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("[false,false,-1]", results.toString());
        assertNotNull(MaxStandIn.current());
    }
}
