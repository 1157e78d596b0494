/*
 * Drives a cached native ad through the interstitial call into a full-screen activity, then checks
 * what reaches the listener and the tracker. showFull asks AdHelper for an interstitial at
 * placement native_next_level and takes the intent the game activity started. It pauses the game
 * activity and builds the full-screen activity from that intent by hand, because Robolectric does
 * not launch started activities. Show results and tracker events are read from the lists that
 * AdShowTestSupport's callbacks fill.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;

import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.standin.TopOnStandIn;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.mitavio.adwz.internal.ui.WzNativeFullActivity;
import com.talrarel.mahjong.puzzle.tower.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.ads.model.AdFormat;

/** Job 8: a cached native shown full screen by WzNativeFullActivity. */
@RunWith(RobolectricTestRunner.class)
public class NativeFullDisplayTest extends AdShowTestSupport {
    private ActivityController<WzNativeFullActivity> showFull() {
        AdHelper.INSTANCE.showInterstitial(activity, "native_next_level", AdFormat.INTERSTITIAL, this);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WzNativeFullActivity.class.getName(), started.getComponent().getClassName());
        main.pause();
        return Robolectric.buildActivity(WzNativeFullActivity.class, started).setup();
    }

    private static FrameLayout container(ActivityController<WzNativeFullActivity> full) {
        return full.get().findViewById(R.id.fl_container);
    }

    @Test
    public void maxThenTopOnNativeRenderFullScreenAndEachCloseIsReportedOnce() throws Exception {
        ActivityController<WzNativeFullActivity> full = showFull();
        assertTrue(container(full).getChildAt(0) instanceof MaxNativeAdView);
        // Wait until the impression reaches the tracker as ad_impression=0.002, then let four
        // seconds pass: no show result may arrive before the close button is pressed.
        idleUntil(() -> events.contains("ad_impression=0.002"));
        idle(4000);
        assertTrue(results.isEmpty());
        full.get().findViewById(R.id.close_button).performClick();
        assertTrue(full.get().isFinishing());
        full.pause().stop().destroy();
        main.resume();
        // One result for the MAX ad: shown, not rewarded, network id 9.
        assertEquals("[true,false,9]", results.toString());

        // A TopOn native next: not the MAX ad the hand-off fields still held; its impression and
        // close reach its adapter.
        idleUntil(() -> !AdHelper.INSTANCE.getPreloader().loading.get());
        // The preloader is allowed to stop first, then only source-26 natives are kept, so the
        // next show has to take a TopOn ad.
        keepNatives(26);
        full = showFull();
        assertTrue(container(full).getChildAt(0) instanceof ATNativeAdView);
        idleUntil(() -> events.contains("ad_impression=" + 1.8 / 1000));
        // The TopOn ad is closed on its side before the close button is pressed; the second result
        // carries network id 14.
        assertTrue(TopOnStandIn.close());
        full.get().findViewById(R.id.close_button).performClick();
        full.pause().stop().destroy();
        main.resume();
        assertEquals("[true,false,9, true,false,14]", results.toString());
    }

    @Test
    public void noAdHandedFailsAndReportsNoClose() {
        // No show call runs here, so the static hand-off fields are set by hand, and nulling maxAd
        // and nativeAd clears whatever an earlier show left in them.
        NativeAdWrapper wrapper = new NativeAdWrapper();
        wrapper.setListener(this);
        WzNativeFullActivity.nativeCallback = new NativeFullActivityCallback(6, wrapper, AdFormat.INTERSTITIAL);
        WzNativeFullActivity.maxAd = null;
        WzNativeFullActivity.nativeAd = null;
        ActivityController<WzNativeFullActivity> full = Robolectric.buildActivity(WzNativeFullActivity.class).setup();
        // With no ad to render, the activity finishes at once and the listener gets a failed show
        // with network id -1.
        assertTrue(full.get().isFinishing());
        full.pause().stop().destroy();
        assertEquals("[false,false,-1]", results.toString());
    }
}
