/*
 * Drives the analytics part of a StartApp run. prepare builds a local ReportServer from the app's
 * analytics_sign_key string, points the game's report URL at it and installs a PrintingTracker in
 * AdGlobals. step then plays one named step: it lets uploads reach the server and prints them,
 * moves the app to background or foreground, hands AppsFlyer a conversion result, or prints
 * AppsFlyer's state. The events step reads the server, so prepare must run first.
 */
package com.talrarel.mahjong.puzzle.tower;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.JsonObject;

import java.util.Collections;

import org.robolectric.RuntimeEnvironment;

import app.ads.AdGlobals;
import app.analytics.PrintingTracker;
import app.analytics.Settings;
import reportserver.ReportServer;

/** StartApp's analytics part: the report server stand-in, the game's tracker, sessions, AppsFlyer. */
final class AnalyticsStartSteps {
    private static ReportServer server;

    /** Before the main activity: starts the report server stand-in and hands in the tracker. */
    static void prepare() throws Exception {
        server = new ReportServer(RuntimeEnvironment.getApplication().getString(R.string.analytics_sign_key));
        Settings.getInstance().params.reportUrl = server.url();
        AdGlobals.INSTANCE.setConfig(new PrintingTracker());
        System.out.println("Report server: " + server.url());
    }

    static void step(String name, String value) throws Exception {
        switch (name) {
            case "events":
                // Uploads go 1 to 5 s after the events are stored.
                for (int i = 0; i < 60; i++) {
                    // 60 rounds of 100 ms give about 6 s of real time, which is past the 5 s upper
                    // bound; each round idles the main looper so work posted there runs.
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                synchronized (server) {
                    System.out.println("Report server received " + server.events.size() + " events in "
                            + server.batches.size() + " batches (rejected " + server.rejected + "):");
                    for (JsonObject event : server.events) System.out.println("  " + event);
                }
                break;
            case "background":
                // host must already be set by StartApp; background then idles 3000 ms, foreground
                // 500 ms.
                AdStartSteps.host.background();
                System.out.println("App in background");
                AdStartSteps.idle(3000);
                break;
            case "foreground":
                AdStartSteps.host.foreground();
                System.out.println("App in foreground");
                AdStartSteps.idle(500);
                break;
            case "conversion":
                AppsFlyerLib af = AppsFlyerLib.getInstance();
                // Only the exact value fail gives a failure; conversion=x delivers the map
                // {af_status=x}.
                if (value.equals("fail")) af.deliverConversionFailure("stand-in failure");
                else af.deliverConversionSuccess(Collections.singletonMap("af_status", (Object) value));
                System.out.println("AppsFlyer delivered conversion " + value);
                break;
            default:
                AppsFlyerLib lib = AppsFlyerLib.getInstance();
                System.out.println("AppsFlyer: key " + lib.devKey + ", customer user id " + lib.customerUserId
                        + ", starts " + lib.starts + ", events " + lib.events);
        }
    }
}
