package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.WindowInsetsController;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.google.android.gms.ads.AdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.ads.model.AdFormat;
import app.ads.model.AdInfo;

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
    public void closerEndsAShowLeftOpenInTheBackgroundOnlyOnceItsWatchdogFired() {
        ActivityController<AppLovinFullscreenActivity> adScreen =
                Robolectric.buildActivity(AppLovinFullscreenActivity.class).setup();
        main.pause();
        // No show armed: the app goes to the background and comes back, nothing is closed.
        adScreen.pause().stop();
        main.stop();
        assertFalse(adScreen.get().isFinishing());
        main.restart();
        adScreen.restart().resume();

        AdInfo info = new AdInfo();
        info.init(20, 9, "mtpmaxreward0001", AdFormat.REWARD);
        NativeAdWrapper controller = new NativeAdWrapper();
        controller.setListener(this);
        controller.currentAd = info;
        controller.startShow(activity, AdFormat.REWARD, info);
        controller.reportShow(info);
        controller.reportClick(info);
        idle(2000);
        assertTrue(RewardWatchdog.INSTANCE.granted && AdActivityCloser.closeEnabled);
        assertTrue(results.isEmpty());

        adScreen.pause().stop();
        main.stop();
        assertTrue(adScreen.get().isFinishing());
        assertEquals("[true,true,9]", results.toString());
    }
}
