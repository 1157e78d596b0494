/* Stand-in for the AppLovin MAX SDK (not served here): a plain stand-in written from the app's calls. */
package com.applovin.standin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

/**
 * Controls the MAX stand-in (no SDK class): what a load gives (fill, network name, revenue per
 * impression, per unit if set) and the user's actions on the ad on screen (click, reward, close),
 * done by a test or the start command.
 */
public final class MaxStandIn {
    public static boolean fill = true;
    /** False: a show goes on screen but its display callbacks never come (a stuck SDK). */
    public static boolean displays = true;
    public static String networkName = "AppLovin";
    public static double revenue = 0.002;
    public static final Map<String, Double> revenueByUnit = new HashMap<>();
    public static final Map<String, String> networkByUnit = new HashMap<>();
    public static boolean initialized;
    /** The app's context the SDK was given, which starts the full-screen ad activity. */
    public static Context context;
    /** The activity the full-screen ad on screen is drawn in, once the host created it. */
    public static AppLovinFullscreenActivity screen;

    /** The full-screen ad on screen, or the native ad last rendered. */
    public static ShownAd current;

    private MaxStandIn() {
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

    public static MaxAd newAd(String adUnitId, String format) {
        Double r = revenueByUnit.get(adUnitId);
        String n = networkByUnit.get(adUnitId);
        return new StandInAd(adUnitId, format, n != null ? n : networkName, r != null ? r : revenue);
    }

    public static MaxError error(int code, String message) {
        return new MaxError() {
            public int getCode() {
                return code;
            }

            public String getMessage() {
                return message;
            }
        };
    }

    public static ShownAd current() {
        return current;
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

    static final class StandInAd implements MaxAd {
        private final String adUnitId;
        private final String format;
        private final String network;
        private final double revenue;

        StandInAd(String adUnitId, String format, String network, double revenue) {
            this.adUnitId = adUnitId;
            this.format = format;
            this.network = network;
            this.revenue = revenue;
        }

        public String getAdUnitId() {
            return adUnitId;
        }

        public String getNetworkName() {
            return network;
        }

        public double getRevenue() {
            return revenue;
        }

        @Override
        public String toString() {
            return "MaxAd(" + format + " " + adUnitId + " " + network + " " + revenue + ")";
        }
    }
}
