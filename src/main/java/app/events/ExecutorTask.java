/*
 * Carries an event's JSON payload to EventManager.addEvent as a Runnable. Storing then runs on the
 * manager's single executor thread, in the order the tasks were submitted.
 */
package app.events;

import com.google.gson.JsonElement;

import app.analytics.AnalyticsEvent;

/** mode 0: stores the event's payload on the event manager's thread. */
public final class ExecutorTask implements Runnable {
    public final EventManager manager;
    public final JsonElement payload;
    public final AnalyticsEvent event;
    /**
     * Stored but never read by run, so every mode takes the same path.
     */
    public final int mode;

    public ExecutorTask(EventManager manager, JsonElement payload, AnalyticsEvent event, int mode) {
        this.manager = manager;
        this.payload = payload;
        this.event = event;
        this.mode = mode;
    }

    @Override
    public void run() {
        manager.addEvent(payload, event);
    }
}
