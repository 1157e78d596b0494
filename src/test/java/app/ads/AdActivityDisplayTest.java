package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.WindowInsetsController;

import com.applovin.standin.MaxStandIn;
import com.google.android.gms.ads.AdActivity;
import com.talrarel.mahjong.puzzle.tower.MahjongTowerPuzzleAdsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ads.model.AdFormat;

/** Job 10: ActivityTracker knows the ad activities; AdActivityCloser closes them in the background. */
@RunWith(RobolectricTestRunner.class)
public class AdActivityDisplayTest extends AdShowTestSupport {
    @Test
    public void trackerKnowsTheAdActivitiesAndHidesTheSystemBarsOnThem() {
        ActivityTracker tracker = AdSdkHolder.tracker;
        assertSame(activity, tracker.activityStack.peek());
        assertEquals(Boolean.FALSE, tracker.adActivityFlags.get(activity));
        AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        assertSame(ad, tracker.activityStack.peek());
        assertEquals("[" + ad + "]", String.valueOf(tracker.getAdActivities()));
        int swipe = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE;
        assertEquals(swipe, ad.getWindow().getInsetsController().getSystemBarsBehavior());
        assertNotEquals(swipe, activity.getWindow().getInsetsController().getSystemBarsBehavior());
    }

    @Test
    public void closerEndsAShowLeftOpenInTheBackgroundOnlyOnceItsWatchdogFired() throws Exception {
        // The MAX interstitial goes on screen in its own activity, over the main activity.
        idleUntil(() -> AdCache.INSTANCE.count(AdFormat.INTERSTITIAL) == 1);
        MahjongTowerPuzzleAdsUtil.showInterstitialAd(activity, "level_end", this);
        idleUntil(() -> host.launchStarted() != null);
        Activity adScreen = MaxStandIn.screen;
        assertSame(adScreen, AdSdkHolder.tracker.getAdActivities().peek());
        // The watchdog has not fired: the app goes to the background and comes back, nothing is closed.
        host.background();
        assertFalse(adScreen.isFinishing());
        host.foreground();

        // A click fires the watchdog 2 s later; then the background closes the show as completed.
        assertTrue(MaxStandIn.click());
        idle(2000);
        assertTrue(InterstitialWatchdog.INSTANCE.granted && AdActivityCloser.closeEnabled);
        assertTrue(results.isEmpty());
        host.background();
        assertTrue(adScreen.isFinishing());
        assertEquals("[true,true,9]", results.toString());
    }
}
