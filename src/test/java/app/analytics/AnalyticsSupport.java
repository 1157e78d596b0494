/*
 * Puts the analytics and event singletons back into a start-of-process state between tests, and
 * gives helpers that wait on background work. reset first drains the event thread, the task
 * executor and the main looper. It then clears stores and static flags, points the report URL at a
 * ReportServer made on first use and reused, and resets the event manager's fields on its own
 * executor. idle and waitFor also run the main looper, which Robolectric only runs when asked.
 */
package app.analytics;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appsflyer.AppsFlyerLib;

import java.util.concurrent.Callable;

import app.device.DeviceIdProvider;
import app.device.KeyValueStore;
import app.device.TaskExecutor;
import app.events.EventManager;
import app.events.EventStore;
import reportserver.ReportServer;
import session.SessionState;

/** Test helper: the analytics singletons outlive a test, so each test starts from a clean state. */
public final class AnalyticsSupport {
    static ReportServer server;

    /** Clears the stores and the process-wide flags, and points the report URL at the server. */
    public static ReportServer reset() throws Exception {
        EventManager em = EventManager.instance;
        // Pending sends and tasks are awaited before anything is cleared, so work from the
        // previous test cannot write into the fresh state; after 20 s waitFor throws an
        // AssertionError.
        idle();
        waitFor(() -> !em.isSending.get() && TaskExecutor.executor.getActiveCount() == 0
                && TaskExecutor.executor.getQueue().isEmpty(), 20000);
        KeyValueStore.getStore().clear();
        AnalyticsEvent.registeredEvents.clear();
        RegisterEvent.registered = false;
        Reporter.reportingDisabled = Reporter.appInteracted = false;
        DeviceIdProvider.instance.pendingCallbacks.clear();
        DeviceIdProvider.instance.cachedId = null;
        DeviceIdProvider.instance.fetching.set(false);
        AppsFlyerManager.sdkInitialized = AppsFlyerManager.sdkStarted = false;
        AppsFlyerManager.signUpSent = AppsFlyerManager.retentionSent = false;
        AppsFlyerManager.successReported = AppsFlyerManager.failureReported = false;
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        af.events.clear();
        af.starts = af.sessionsLogged = 0;
        af.customerUserId = null;
        Settings settings = Settings.getInstance();
        settings.params.appId = 0;
        settings.params.signKey = settings.params.key = settings.params.deviceTag = null;
        AppStateTracker.INSTANCE.activityCount = 0;
        AppStateTracker.INSTANCE.foreground = false;
        SessionState.subStartTime = SessionState.subEndRealTime = -1L;
        // The server is created once and kept; only its recorded state is cleared further down.
        if (server == null) server = new ReportServer("k3Vd81QzPmw0sX5e");
        settings.params.reportUrl = server.url();
        // The manager's fields are changed on its own executor, and get() blocks until that runs,
        // so the reset is ordered after work already queued there.
        em.executor.submit(() -> {
            // storeHolder can be null before a store is set up, in which case the delete is
            // skipped.
            if (em.storeHolder != null) ((EventStore) em.storeHolder.target).dbHelper.delete(null, null);
            em.sendFailedTimes = 0;
            em.pendingBatch = null;
            // As at a process start whose store found no device id yet.
            em.ready.set(false);
            em.started = true;
        }).get();
        // Server records and counters are cleared only after the manager reset, so nothing from
        // before counts toward the new test.
        server.failing = false;
        server.events.clear();
        server.batches.clear();
        server.rejected = server.failed = 0;
        return server;
    }

    /** Runs what waits on the event thread and the main looper. */
    public static void idle() throws Exception {
        // The empty task is awaited first and the main looper is idled afterwards, so callbacks
        // the event thread posted to the main thread run as well.
        EventManager.instance.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is polled every 50 ms against wall-clock time, with the main looper idled
        // between polls so work posted there keeps moving.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the server holds an event of this type. */
    public static com.google.gson.JsonObject awaitEvent(String type) throws Exception {
        // The event type is awaited in the server's type list before the event itself is fetched.
        waitFor(() -> server.types().contains(type), 20000);
        return server.await(type, 0);
    }
}
