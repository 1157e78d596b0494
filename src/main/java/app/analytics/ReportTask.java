/*
 * Runnable whose type selects the work. Type 0 runs a RegisterEvent if none is registered yet and
 * sets a 5000 ms EventManager timeout. Type 1 runs a fresh LaunchEvent; Reporter.init schedules it
 * every minute. Type 2 initializes AdErrorFactory, then posts a type-3 task to the main thread,
 * and any other type takes the RegisterEvent path without the timeout. Reporter.runModule ignores
 * null, so while reporting is disabled these do nothing.
 */
package app.analytics;

import android.os.Handler;
import android.os.Looper;

import app.events.EventManager;
import app.common.AdErrorFactory;

public final class ReportTask implements Runnable {

    public final Reporter reporter;
    public final int type;

    public ReportTask(Reporter reporter, int type) {
        this.type = type;
        this.reporter = reporter;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0 -> {
                Reporter target = reporter;
                // The event is null when reporting is disabled or a RegisterEvent is already
                // registered.
                AnalyticsEvent event = !Reporter.reportingDisabled ? RegisterEvent.isRegistered() ? null : new RegisterEvent() : null;
                target.runModule(event);
                EventManager.instance.setTimeout(5000, -201);
            }
            case 1 -> {
                Reporter target = reporter;
                AnalyticsEvent event = null;
                if (!Reporter.reportingDisabled) {
                    if (!Reporter.reportingDisabled) {
                        LaunchEvent launchEvent = new LaunchEvent();
                        // Every periodic launch event is created with needsResend false.
                        launchEvent.needsResend = false;
                        event = launchEvent;
                    }
                }
                target.runModule(event);
            }

            case 2 -> {
                Reporter target = reporter;
                AdErrorFactory.initialize(target.appContext);
                Handler handler = new Handler(Looper.getMainLooper());
                // So type 3 runs on the main looper only after AdErrorFactory has been set up on
                // the calling thread.
                handler.post(new ReportTask(target, 3));
            }
            default -> {
                Reporter target = reporter;
                target.runModule(!Reporter.reportingDisabled ? RegisterEvent.isRegistered() ? null : new RegisterEvent() : null);
            }
        }
    }
}
