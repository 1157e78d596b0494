/*
 * Derives the app's foreground and background transitions from activity lifecycle callbacks, on
 * the single INSTANCE that Reporter.init registers. Created, started, stopped and destroyed events
 * go to Reporter.onActivityEvent with codes 1 to 4. Started activities are counted, and resume and
 * pause are mirrored in paused. When a non-excluded activity starts while the app is not in the
 * foreground, it marks the foreground and submits a SessionEventTask with flag 1. When the count
 * falls to zero while paused, it submits one with flag 0 and then a type-0 ReportTask.
 */
package app.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.ArrayList;

import app.device.TimeProvider;
import app.device.TaskExecutor;

public final class AppStateTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Started-but-not-yet-stopped activities; onActivityStopped keeps it at zero or above.
     */
    public int activityCount = 0;
    public static final AppStateTracker INSTANCE = new AppStateTracker();
    /**
     * Set on the first non-excluded start and cleared on the background transition, so each
     * transition is reported once.
     */
    public boolean foreground = false;
    /**
     * Starts true so the background check can pass before any resume; resume clears it and pause
     * sets it.
     */
    public boolean paused = true;
    public final ArrayList pendingCallbacks = new ArrayList(1);

    /**
     * Called once per transition, with the new foreground state.
     */
    public final void dispatchForeground(boolean inForeground) {
        int i = 0;
        while (true) {
            try {
                if (i >= pendingCallbacks.size()) {
                    return;
                }
                // The list is never filled; any entry other than null fails as a callback.
                if (pendingCallbacks.get(i) != null) {
                    throw new ClassCastException();
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                return;
            }
            try {
                // A null entry fails when notified; that failure only moves on to the next entry.
                if (inForeground) {
                    throw null;
                }
                throw null;
            } catch (Throwable throwable) {
                i = i + 1;
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Reporter reporter = Reporter.INSTANCE;
        reporter.onActivityEvent(activity, 1);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Reporter reporter = Reporter.INSTANCE;
        reporter.onActivityEvent(activity, 4);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Every started activity is counted, excluded ones included, so that stops stay balanced
        // against starts.
        int count = activityCount + 1;
        activityCount = count;
        Reporter reporter = Reporter.INSTANCE;
        reporter.onActivityEvent(activity, 2);

        // If getName throws, className stays null and the pendingMap lookup runs with null.
        String className = null;
        try {
            className = activity.getClass().getName();
        } catch (Throwable e) {
        }

        Settings settings = Settings.getInstance();
        boolean adSpecial = false;
        try {
            // Activities whose class name is in pendingMap never switch the app to the foreground,
            // though they still count toward activityCount.
            adSpecial = settings.pendingMap.contains(className);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if (!adSpecial) {
            boolean wasForeground = foreground;
            foreground = true;
            if (!wasForeground) {
                long elapsedRealtime = SystemClock.elapsedRealtime();
                long now = System.currentTimeMillis();
                long timestamp = TimeProvider.now();
                // Arguments are wall time, elapsed realtime and TimeProvider time; the final 1
                // marks entering the foreground, while the 0 in onActivityStopped marks leaving.
                SessionEventTask task = new SessionEventTask(now, elapsedRealtime, timestamp, 1);
                TaskExecutor.submit(task);

                boolean inForeground = true;
                dispatchForeground(inForeground);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        int count = activityCount;
        int count2 = count - 1;
        activityCount = count2;
        // A stop with no counted start would otherwise leave the count negative, and it could then
        // never return to exactly zero.
        if (count2 < 0) {
            activityCount = 0;
        }
        Reporter reporter = Reporter.INSTANCE;

        reporter.onActivityEvent(activity, 3);
        // All three conditions are needed. For example, with two activities started, stopping one
        // leaves the count at 1, so nothing is reported.
        if (activityCount == 0 && foreground && paused) {
            foreground = false;
            long elapsedRealtime = SystemClock.elapsedRealtime();
            long now = System.currentTimeMillis();
            long timestamp = TimeProvider.now();
            SessionEventTask task = new SessionEventTask(now, elapsedRealtime, timestamp, 0);
            TaskExecutor.submit(task);

            boolean inForeground = false;
            dispatchForeground(inForeground);

            // After the session task, a type-0 ReportTask runs the register event if one is due
            // and sets the EventManager timeout.
            ReportTask reportTask = new ReportTask(reporter, 0);
            TaskExecutor.submit(reportTask);
        }
    }
}
