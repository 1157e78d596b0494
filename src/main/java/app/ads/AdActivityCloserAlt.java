/*
 * Same gated close as AdActivityCloser, but the current ad is read as an AdUnitInfo and each close
 * is reported through finishDisplay. The three static flags and the controller are separate from
 * AdActivityCloser's, so setting one class's flags does not enable the other.
 */
package app.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.adview.AppLovinFullscreenActivity;

import java.util.Collection;
import java.util.Stack;

import adtype.AdUnitInfo;

public abstract class AdActivityCloserAlt {

    public static boolean inBackground;
    public static boolean adShowing;
    public static boolean closeEnabled;
    public static boolean pendingClose;
    public static AdDisplayController controller;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void closeAdActivities() {
        Activity activity;
        AdDisplayController ad_manager = controller;
        AdUnitInfo currentAd = ad_manager != null ? ad_manager.currentAd : null;
        // Nothing happens unless all three flags are true and the controller holds a current ad.
        if (inBackground && adShowing && closeEnabled && currentAd != null) {
            Collection arrayList = AdSdkHolder.tracker.getAdActivities();
            if (arrayList != null && !arrayList.isEmpty()) {
                Stack stack = new Stack();
                stack.addAll(arrayList);
                // Walks the copy from the top down and calls finishDisplay(currentAd, true) once
                // per activity, so three flagged activities report three closes for the same ad.
                for (int size = stack.size() - 1; -1 < size; size--) {
                    activity = (Activity) stack.get(size);
                    AdDisplayController ad_manager2 = controller;
                    if (ad_manager2 != null) {
                        ad_manager2.finishDisplay(currentAd, true);
                    }
                    // AppLovin fullscreen activities get their own dismiss call with a reason
                    // string; all others get finish().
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
