/*
 * Keeps ActivityTracker's shared state in step with each activity's lifecycle: live activities
 * with their ad flags, a stack ordered by last resume, and a count of started activities that
 * decides foreground or background. When that count falls to zero, AdActivityCloser is marked as
 * in background and closes its ad activities.
 */
package app.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * ActivityTracker's lifecycle callbacks: they keep the tracker's activity stacks, ad-activity
 * flags and foreground state, hide the system bars on ad activities, and let AdActivityCloser act
 * when the app goes to the background.
 */
public final class ActivityTrackerCallbacks implements Application.ActivityLifecycleCallbacks {
    private final ActivityTracker tracker;

    public ActivityTrackerCallbacks(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Pushed on creation and removed only in onActivityDestroyed.
        tracker.createdActivities.push(activity);
        tracker.adActivityFlags.put(activity, ActivityTracker.isAdActivity(activity));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        tracker.startedCount++;
        tracker.firstStart = false;
        tracker.inBackground = false;
        AdActivityCloser.inBackground = false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        tracker.currentActivity = new WeakReference(activity);
        // Removing before pushing keeps one entry per activity, with the one just resumed on top.
        tracker.activityStack.remove(activity);
        tracker.activityStack.push(activity);
        ActivityTracker.hideSystemBars(tracker, activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Each start adds one and each stop takes one, so only the stop of the last visible
        // activity reaches the background steps below.
        if (--tracker.startedCount > 0) {
            return;
        }
        // Resets the count to 0 in case it went below zero.
        tracker.startedCount = 0;
        tracker.inBackground = true;
        AdActivityCloser.inBackground = true;
        AdActivityCloser.closeAdActivities();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        tracker.createdActivities.remove(activity);
        tracker.activityStack.remove(activity);
        tracker.adActivityFlags.remove(activity);
    }
}
