package app.ads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import com.anythink.standin.TopOnStandIn;
import com.applovin.standin.MaxStandIn;
import com.talrarel.mahjong.puzzle.tower.MahjongTowerPuzzleAdsUtil;
import com.talrarel.mahjong.puzzle.tower.MahjongTowerPuzzleSingleActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.ads.model.AdFormat;
import app.ads.model.AdShowListener;
import app.analytics.AnalyticsTracker;

/** The game's part in the show tests: its main activity with a banner layout, listener and tracker. */
abstract class AdShowTestSupport implements AdShowListener, AnalyticsTracker {
    final List<String> results = new ArrayList<>();
    final List<String> events = new ArrayList<>();
    ActivityController<MahjongTowerPuzzleSingleActivity> main;
    MahjongTowerPuzzleSingleActivity activity;
    FrameLayout layout;
    AdScreenHost host;

    public void onShowResult(boolean shown, boolean rewarded, int networkId) {
        results.add(shown + "," + rewarded + "," + networkId);
    }

    public void onConversionData(Map<String, Object> data) {
    }

    public void logBundle(Bundle bundle, String eventName) {
        events.add(eventName + (bundle.containsKey("value") ? "=" + bundle.getDouble("value") : ""));
    }

    public void logMap(String eventName, Map<String, Object> params) {
    }

    @Before
    public void startGame() throws InterruptedException {
        // Static ad state outlives a test in Robolectric's sandbox: each test starts it empty.
        AdCache.CACHE.clear();
        AdUtils.reviewedContent.clear();
        for (AdPreloader2 p : new AdPreloader2[]{AdDisplayer.PRELOADER, AdHelper.INSTANCE.getPreloader(),
                RewardAdHolder.rewardHolder, MahjongTowerPuzzleAdsUtil.interstitialPreloader}) {
            p.loading.set(false);
        }
        MaxStandIn.fill = true;
        ActivityTracker tracker = AdSdkHolder.tracker;
        tracker.activityStack.clear();
        tracker.adActivityFlags.clear();
        tracker.startedCount = 0;
        AdActivityCloser.closeEnabled = AdActivityCloser.adShowing = false;
        AdGlobals.INSTANCE.setConfig(this);
        main = Robolectric.buildActivity(MahjongTowerPuzzleSingleActivity.class).setup();
        activity = main.get();
        layout = new FrameLayout(activity);
        activity.setContentView(layout);
        // The app-open ad shows at start in its activity; the user closes it.
        host = new AdScreenHost(main);
        idleUntil(() -> host.launchStarted() != null);
        MaxStandIn.close();
        host.takeDownFinished();
        idleUntil(() -> AdCache.INSTANCE.count(AdFormat.NATIVE) == 3 && !AdHelper.INSTANCE.getPreloader().loading.get());
        results.clear();
        events.clear();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Asked once a round: a launch by the host counts once.
        boolean reached = done.getAsBoolean();
        for (int i = 0; i < 600 && !reached; i++) {
            idle(10);
            Thread.sleep(2);
            reached = done.getAsBoolean();
        }
        assertTrue(reached);
    }

    /** The first cached ad of the format from one platform (20 MAX, 26 TopOn). */
    static CacheEntry cached(AdFormat format, int platform) {
        return AdCache.INSTANCE.getAds(format).stream().filter(e -> e.adInfo.sourceId == platform).findFirst().get();
    }

    /** Leaves only the cached natives of one platform (20 MAX, 26 TopOn). */
    static void keepNatives(int platform) {
        AdCache.INSTANCE.getAds(AdFormat.NATIVE).removeIf(e -> e.adInfo.sourceId != platform);
        TopOnStandIn.current = null;
    }
}
