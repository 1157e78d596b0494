/* Stand-in for the TopOn (AnyThink) SDK (not served here): a plain stand-in written from the app's calls. */
package com.anythink.standin;

import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import java.util.HashMap;
import java.util.Map;

/**
 * Controls the TopOn stand-in (no SDK class): what a load gives (fill, network firm id, eCPM, per
 * placement if set), the price the content review accepts, and the user's actions on the ad on
 * screen (click, reward, close), done by a test or the start command.
 */
public final class TopOnStandIn {
    public static boolean fill = true;
    public static int networkFirmId = 6;
    public static double ecpm = 1.8;
    public static final Map<String, Double> ecpmByPlacement = new HashMap<>();
    public static final Map<String, Integer> firmByPlacement = new HashMap<>();
    public static double contentPrice = 1.2;
    public static boolean initialized;
    /**
     * Run when a full-screen ad (rewarded, interstitial) goes on screen and when it closes: the
     * SDK's ad activity covers the app's activity meanwhile, which a test or the start command
     * plays here (pause/resume). A splash shows inside the app's activity and runs neither.
     */
    public static Runnable screenOpened;
    public static Runnable screenClosed;

    /** The ad on screen. */
    public static ShownAd current;

    private TopOnStandIn() {
    }

    /** An ad on screen. */
    public interface ShownAd {
        void click();

        void reward();

        void close();
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static boolean fills(String placementId) {
        return fill && initialized && placementId != null && !placementId.isEmpty();
    }

    public static ATAdInfo newInfo(String placementId) {
        Double e = ecpmByPlacement.get(placementId);
        Integer f = firmByPlacement.get(placementId);
        return new ATAdInfo(placementId, f != null ? f : networkFirmId, e != null ? e : ecpm, "USD", new HashMap<>());
    }

    public static AdError noFill() {
        return new AdError("4001", "No fill");
    }

    /** The user taps the ad on screen; false when there is none. */
    public static boolean click() {
        if (current == null) return false;
        current.click();
        return true;
    }

    /** The rewarded ad on screen grants its reward. */
    public static boolean reward() {
        if (current == null) return false;
        current.reward();
        return true;
    }

    /** The user closes the ad on screen. */
    public static boolean close() {
        ShownAd ad = current;
        if (ad == null) return false;
        current = null;
        ad.close();
        return true;
    }
}
