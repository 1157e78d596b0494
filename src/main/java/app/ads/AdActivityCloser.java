/*
 * Finishes the tracked ad activities while the app is in the background. closeAdActivities acts
 * only when three static flags are true and the controller holds a current ad. It then reads the
 * flagged activities from AdSdkHolder.tracker, reports a close to the controller and ends each
 * activity.
 */
package app.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.adview.AppLovinFullscreenActivity;

import java.util.Collection;
import java.util.Stack;

import app.ads.model.AdInfo;

public abstract class AdActivityCloser {

    public static boolean inBackground;

    public static boolean adShowing;

    public static boolean closeEnabled;

    public static boolean pendingClose;

    public static AdDisplayController controller;

    /**
     * Handler bound to the main looper, for posting work to the main thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void closeAdActivities() {
        Activity activity;
        AdDisplayController ad_manager = controller;
        AdInfo currentAd = ad_manager != null ? ad_manager.currentAd : null;
        // All three flags must be true and the controller must hold a current ad. Otherwise
        // nothing is finished.
        if (inBackground && adShowing && closeEnabled && currentAd != null) {
            Collection arrayList = AdSdkHolder.tracker.getAdActivities();
            if (arrayList != null && !arrayList.isEmpty()) {
                // Works on a copy, so the list the tracker returned is not read again while
                // activities finish.
                Stack stack = new Stack();
                stack.addAll(arrayList);
                // Walks from the last tracked activity to the first. handleClose(currentAd, true)
                // runs once per activity, not once per call.
                for (int size = stack.size() - 1; -1 < size; size--) {
                    activity = (Activity) stack.get(size);
                    // The controller is re-read on each pass; if it becomes null mid-loop, the
                    // activities are still ended without reporting.
                    AdDisplayController ad_manager2 = controller;
                    if (ad_manager2 != null) {
                        ad_manager2.handleClose(currentAd, true);
                    }
                    // AppLovin fullscreen activities are dismissed through their own dismiss call
                    // with a reason string instead of finish().
                    if (activity instanceof AppLovinFullscreenActivity) {
                        ((AppLovinFullscreenActivity) activity).dismiss("activity_destroyed_while_in_background");
                    } else {
                        activity.finish();
                    }
                }
                stack.clear();
            }
        }
    }
}
