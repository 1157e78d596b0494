/*
 * Keeps per-process activity bookkeeping: a weak reference to the current activity, two stacks, a
 * map of Boolean flags keyed by activity, a start counter and two state booleans. The callbacks
 * object is built with this tracker, so it can reach these fields. isAdActivity classifies an
 * activity by its class name, and hideSystemBars hides system bars for two ad activity classes.
 * getAdActivities returns the activities in activityStack whose flag is TRUE, in stack order.
 */
package app.ads;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Stack;

public final class ActivityTracker {

    /**
     * Held weakly, so the referenced activity can still be garbage collected and get() may return
     * null.
     */
    public WeakReference currentActivity;

    public final Stack createdActivities;

    public final Stack activityStack;

    /**
     * getAdActivities counts an activity only when its value equals Boolean.TRUE, so a FALSE or
     * missing entry leaves it out.
     */
    public final HashMap adActivityFlags;

    public int startedCount;

    public boolean firstStart;

    public boolean inBackground;

    public final ActivityTrackerCallbacks callbacks;

    /**
     * Static, so it is shared by every tracker instance; it starts false.
     */
    public static boolean initialized = false;

    public ActivityTracker() {
        this.createdActivities = new Stack();
        this.activityStack = new Stack();
        this.adActivityFlags = new HashMap();
        this.startedCount = 0;
        this.firstStart = true;
        this.inBackground = false;
        // All fields above are assigned before this, so the callbacks object sees them set even
        // though this is passed out before the constructor returns.
        this.callbacks = new ActivityTrackerCallbacks(this);
    }

    /**
     * Matches by substring anywhere in the class name, not by prefix. Activities of an ad SDK
     * whose package is not listed are not recognized.
     */
    public static boolean isAdActivity(Activity activity) {
        String name = activity.getClass().getName();
        return name.contains("com.google.android.gms.ads") || name.contains("com.facebook.ads") || name.contains("com.bytedance.sdk.openadsdk.activity") || name.contains("com.anythink.basead.ui") || name.contains("com.anythink.expressad.reward.player") || name.contains("sg.bigo.ads.api") || name.contains("com.mbridge.msdk.activity") || name.contains("com.mbridge.msdk.reward.player") || name.contains("com.tradplus.ads.mgr.interstitial.views") || name.contains("com.vungle.ads.internal.ui") || name.contains("com.applovin.adview") || name.contains("com.unity3d.services.ads.adunit") || name.contains("com.unity3d.ads.adplayer") || name.contains("com.inmobi.ads.rendering") || name.contains("com.yandex.mobile.ads.common") || name.contains("com.chartboost.sdk") || name.contains("com.chartboost_helium.sdk") || name.contains("com.amazon.aps.ads.activity") || name.contains("com.appnext.ads.interstitial") || name.contains("com.appnext.ads.fullscreen") || name.contains("com.ironsource.sdk.controller") || name.contains("com.explorestack.iab") || name.contains("com.my.target.common") || name.contains("com.smaato.sdk") || name.contains("com.startapp.sdk") || name.contains("com.tapjoy.TJAdUnitActivity") || name.contains("com.tapjoy.TJContentActivity") || name.contains("com.fyber.inneractive.sdk.activities");
    }

    /**
     * Acts only on API level VANILLA_ICE_CREAM and above. tracker.getClass() only dereferences the
     * tracker, so a null tracker throws before the try. Any exception inside the try is swallowed.
     */
    public static void hideSystemBars(ActivityTracker tracker, Activity activity) {
        tracker.getClass();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            try {
                String name = activity.getClass().getName();
                if ((name.contains("com.google.android.gms.ads.AdActivity") || name.contains("com.facebook.ads.AudienceNetworkActivity")) && activity.getWindow() != null) {
                    WindowInsetsController insetsController = activity.getWindow().getInsetsController();
                    if (insetsController != null) {
                        insetsController.hide(WindowInsets.Type.systemBars());
                        // Bars stay hidden but can be shown briefly by a swipe.
                        insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                    }
                }
            } catch (Exception unused) {
            }
        }
    }

    /** Returns the tracked activities flagged in the map, or null when there are none. */
    public final Stack getAdActivities() {
        // Both an empty stack and a Throwable from checking it give null, the same as no flagged
        // activities.
        Stack stack = this.activityStack;
        try {
            if (stack.empty()) {
                return null;
            }
        } catch (Throwable unused) {
            return null;
        }
        HashMap map = this.adActivityFlags;
        try {
            if (map.isEmpty()) {
                return null;
            }
            Stack result = new Stack();
            // Walks bottom to top, so the result keeps stack order: stack [A, B, C] with flags {A:
            // TRUE, C: FALSE} yields [A].
            for (int i = 0; i < stack.size(); i++) {
                Activity activity = (Activity) stack.get(i);
                if (map.containsKey(activity) && Boolean.TRUE.equals(map.get(activity))) {
                    result.add(activity);
                }
            }
            return result;
        } catch (Throwable unused2) {
        }
        // Any Throwable while filtering also gives null, so callers cannot tell a failure from an
        // empty result.
        return null;
    }
}
