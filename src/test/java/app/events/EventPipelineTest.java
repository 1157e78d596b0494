/*
 * Tests the event pipeline from stored rows to a local ReportServer. Events are queued in
 * EventStore and sent in batches on EventManager's executor. Rows are deleted when the server
 * accepts them and kept when it rejects them, and failures count toward a retry limit. setUp holds
 * rows back by clearing em.ready, so each test decides when to send by submitting sendNow to the
 * executor, then polls the server and store until they settle.
 */
package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ScheduledFuture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.analytics.AnalyticsSupport;
import app.analytics.RegisterEvent;
import app.analytics.Reporter;
import app.analytics.Settings;
import app.batch.EventBatch;
import app.device.DeviceIdProvider;
import reportserver.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class EventPipelineTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final EventManager em = EventManager.instance;
    private ReportServer server;
    private EventStore store;

    @Before
    public void setUp() throws Exception {
        // reset returns the server that records each request's event count and its events.
        server = AnalyticsSupport.reset();
        Reporter.INSTANCE.init(app, Settings.getInstance());
        AnalyticsSupport.idle();
        // A fixed device id is placed in the provider's cache before any row is sent.
        DeviceIdProvider.instance.cachedId = "5f0c2a9e-device";
        // Rows stay stored until the test sends.
        em.ready.set(false);
        store = (EventStore) em.storeHolder.target;
    }

    @Test
    public void batchesOfFiveHighestPriorityFirstAreDeletedOnSuccess() throws Exception {
        for (int i = 0; i < 6; i++) Reporter.sendKeyValue("event" + i, "v");
        Reporter.INSTANCE.runModule(new RegisterEvent());
        AnalyticsSupport.idle();
        // Six key-value rows plus one register row.
        assertEquals(7, store.queryCount());

        // get() only waits for sendNow to run on the manager's executor; the upload completes
        // later, hence the poll that follows.
        em.executor.submit(() -> em.sendNow(-1)).get();
        // server.batches counts events per request: the first 5 rows yield 6 events, the remaining
        // 2 rows yield 2.
        AnalyticsSupport.waitFor(() -> server.batches.size() == 2 && store.queryCount() == 0, 15000);
        // 5 rows first: register (with install) then 4 plain events; then the 2 left.
        assertEquals(Arrays.asList(6, 2), server.batches);
        assertEquals("register", server.events.get(0).get("uiem").getAsString());
        assertEquals("install", server.events.get(1).get("uiem").getAsString());
        assertEquals("mmzc", server.events.get(2).get("uiem").getAsString());
        assertTrue(RegisterEvent.isRegistered());
    }

    @Test
    public void rejectedSignKeepsRowsAndTheRetrySends() throws Exception {
        Reporter.sendKeyValue("retry", "v");
        AnalyticsSupport.idle();
        // A wrong sign key makes the server reject the upload.
        Settings.getInstance().params.signKey = "not-the-key";
        em.executor.submit(() -> em.sendNow(-1)).get();
        AnalyticsSupport.waitFor(() -> server.rejected == 1 && !em.isSending.get(), 10000);
        assertEquals(1, store.queryCount());
        // The rejection leaves the row stored and counts one failure.
        assertEquals(1, em.sendFailedTimes);

        Settings.getInstance().params.signKey = null;
        // With the key cleared, the retry scheduled after the failure sends the row without
        // another sendNow.
        AnalyticsSupport.waitFor(() -> store.queryCount() == 0, 10000);
        assertEquals("retry", server.events.get(0).get("qgsp").getAsString());
    }

    @Test
    public void retriesStopAfterFiveUntilTheTimeoutResets() throws Exception {
        EventBatch batch = new EventBatch(new ArrayList<>());
        em.sendFailedTimes = 0;
        ScheduledFuture<?> last = null;
        for (int i = 0; i < 5; i++) {
            // Each failed ActionTask within the limit counts a failure and schedules a new retry,
            // a different future each time; the future is cancelled so it cannot run during the
            // test.
            em.executor.submit(new ActionTask(em, batch, false, 0)).get();
            assertNotSame(last, em.scheduledTask);
            last = em.scheduledTask;
            last.cancel(false);
        }
        assertEquals(5, em.sendFailedTimes);
        // On the sixth failure the count stays capped at 5 and no new retry is scheduled.
        em.executor.submit(new ActionTask(em, batch, false, 0)).get();
        assertEquals(5, em.sendFailedTimes);
        assertSame(last, em.scheduledTask);

        // setTimeout clears the failure count and records -201 as the reason of the task it
        // schedules.
        em.setTimeout(5000, -201);
        AnalyticsSupport.idle();
        assertEquals(0, em.sendFailedTimes);
        assertEquals(-201, em.scheduledReason);
    }
}
