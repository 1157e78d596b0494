/*
 * Test helpers that load ads into the game's real activity and print what appears. One places a
 * banner in a FrameLayout added over the content. The other builds a full-screen native ad's
 * activity from the intent the show request fires. Both first hand in the game's receiver and a
 * tracker, then idle through AdStartSteps so ad code can start before the request and settle after
 * it. print walks the resulting view tree depth-first, one line per visible view.
 */
package com.talrarel.mahjong.puzzle.tower;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mitavio.adwz.internal.ui.WzNativeFullActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.ads.AdGlobals;
import app.ads.AdHelper;
import app.ads.model.AdFormat;
import app.analytics.AnalyticsTracker;

import java.util.Map;

/**
 * StartApp's ad view steps: a banner loaded into a FrameLayout of the main activity (banner=KEY)
 * and the full-screen native (native-full=KEY), each printing the view tree the app rendered.
 */
final class AdViewSteps {
    private AdViewSteps() {
    }

    /** The game's tracker: prints the reports of the shows. */
    private static final class ReportPrinter implements AnalyticsTracker {
        public void onConversionData(Map<String, Object> data) {
        }

        public void logBundle(Bundle bundle, String eventName) {
            System.out.println("tracker: " + eventName + " " + bundle);
        }

        public void logMap(String eventName, Map<String, Object> params) {
            System.out.println("tracker: " + eventName + " " + params);
        }

        public void onShowResult(boolean shown, boolean rewarded, int networkId) {
        }
    }

    /** Hands in the game's receiver and, unless the game handed one in, its tracker. */
    private static void handInTracker(ActivityController<MahjongTowerPuzzleSingleActivity> app) {
        AdStartSteps.handInReceiver(app);
        // A config already set is left alone; otherwise ReportPrinter becomes the tracker.
        if (AdGlobals.INSTANCE.getConfig() == null) AdGlobals.INSTANCE.setConfig(new ReportPrinter());
    }

    static void banner(ActivityController<MahjongTowerPuzzleSingleActivity> app, String key) throws InterruptedException {
        handInTracker(app);
        AdStartSteps.idle(3000);
        MahjongTowerPuzzleSingleActivity activity = app.get();
        FrameLayout layout = new FrameLayout(activity);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the banner spans the screen
        // at its own height.
        activity.addContentView(layout, new ViewGroup.LayoutParams(-1, -2));
        // An empty key falls back to banner_main_interface.
        AdHelper.INSTANCE.loadBanner(activity, layout, key.isEmpty() ? "banner_main_interface" : key, AdFormat.BANNER, true);
        AdStartSteps.idle(500);
        System.out.println("banner rendered:");
        print(layout, "  ");
    }

    /** Shows the best cached native full screen, prints it, then the user closes it. */
    static void nativeFull(ActivityController<MahjongTowerPuzzleSingleActivity> app, String key) throws InterruptedException {
        handInTracker(app);
        AdStartSteps.idle(3000);
        AdHelper.INSTANCE.showInterstitial(app.get(), key.isEmpty() ? "native_next_level" : key, AdFormat.INTERSTITIAL,
                new AdStartSteps.Printer());
        // Under Robolectric the show only records the started intent; nothing is launched until
        // the test builds the activity from it.
        Intent started = shadowOf(app.get()).getNextStartedActivity();
        // No intent means nothing was shown, so there is nothing to print.
        if (started == null) return;
        // The main activity is paused first, as it would be when another activity covers it.
        app.pause();
        ActivityController<WzNativeFullActivity> full = Robolectric.buildActivity(WzNativeFullActivity.class, started).setup();
        AdStartSteps.idle(500);
        System.out.println("native full screen rendered:");
        print(full.get().findViewById(R.id.fl_container), "  ");
        // The user's close is a click on the close button, after which the full-screen activity is
        // torn down and the main activity resumed.
        full.get().findViewById(R.id.close_button).performClick();
        full.pause().stop().destroy();
        app.resume();
        AdStartSteps.idle(500);
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            // Children are printed two spaces deeper than their parent.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
