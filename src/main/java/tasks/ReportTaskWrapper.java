package tasks;

import android.content.Context;

import app.analytics.InteractLaunchEvent;
import app.analytics.Reporter;

/**
 * An activity lifecycle event (2 started, 3 stopped, 4 destroyed) while reporting is on: a start
 * means the user interacts, which sends the interact-launch event when it is due.
 */
public final class ReportTaskWrapper implements Runnable {
    public final Reporter reporter;
    public final String className;
    public final int lifecycleEvent;
    public final Context context;
    public final int mode;

    public ReportTaskWrapper(Reporter reporter, String className, int lifecycleEvent, Context context, int mode) {
        this.reporter = reporter;
        this.className = className;
        this.lifecycleEvent = lifecycleEvent;
        this.context = context;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (lifecycleEvent == 2) {
            reporter.runModule(Reporter.reportingDisabled ? null : new InteractLaunchEvent());
        }
    }
}
