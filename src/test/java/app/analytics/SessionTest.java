/*
 * Drives session reporting under Robolectric in three ways. One test runs the game activity
 * through its lifecycle and waits for the session_start and session_end events. One feeds
 * SessionEventTask hand-made timestamps and reads the stored values back from KeyValueStore. One
 * steers the once-a-day notification report through a time zone chosen to pin the local hour. Each
 * test begins from AnalyticsSupport.reset() followed by Reporter.INSTANCE.init.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.google.gson.JsonObject;
import com.talrarel.mahjong.puzzle.tower.MahjongTowerPuzzleSingleActivity;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.device.KeyValueStore;
import session.SessionState;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AnalyticsSupport.reset();
        // init runs after reset so the reporter is bound to this test's application and to the
        // shared Settings instance.
        Reporter.INSTANCE.init(app, Settings.getInstance());
    }

    @Test
    public void foregroundAndBackgroundSendSessionEvents() throws Exception {
        // setup() drives the activity to resumed, which is what makes the start event fire; pause
        // and stop then move it to the background.
        ActivityController<MahjongTowerPuzzleSingleActivity> controller =
                Robolectric.buildActivity(MahjongTowerPuzzleSingleActivity.class).setup();
        JsonObject start = AnalyticsSupport.awaitEvent("session_start");
        controller.pause().stop();
        JsonObject end = AnalyticsSupport.awaitEvent("session_end");
        assertEquals(start.get("session_id"), end.get("session_id"));
        assertTrue(end.get("duration").getAsLong() >= 1);
        // For the first segment of a session the running total equals this segment's duration.
        assertEquals(end.get("duration"), end.get("total_duration"));
    }

    @Test
    public void sessionIdKeptWithinThirtyMinutesAndDurationsAtLeastOneMs() {
        long minute = 60000L;
        // An end with no start: duration 1 and the event time as id.
        new SessionEventTask(7000L, 100L, 7000L, 0).run();
        assertEquals(1L, KeyValueStore.getLong("K3NiyQKa", 0));

        new SessionEventTask(1000000L, 5000L, 1000000L, 1).run();
        assertEquals(1000000L, KeyValueStore.getLong("O24DPQgq", 0));
        assertEquals(5000L, SessionState.subStartTime);
        // The clock went back: the duration is 1 ms.
        new SessionEventTask(1000010L, 4990L, 1000010L, 0).run();
        assertEquals(1L, KeyValueStore.getLong("K3NiyQKa", 0));
        // 30 minutes later the session goes on, and its total grows.
        new SessionEventTask(2800010L, 4990L + 30 * minute, 2800010L, 1).run();
        // The gap from the last end (elapsed 4990) to this start is exactly 30 × 60000 ms, which
        // still counts as the same session, so the id stays 1000000.
        assertEquals(1000000L, KeyValueStore.getLong("O24DPQgq", 0));
        new SessionEventTask(2810010L, 4990L + 31 * minute, 2810010L, 0).run();
        // From elapsed 4990 + 30 min to 4990 + 31 min is one minute, added to the 1 ms already in
        // the total.
        assertEquals(1L + minute, KeyValueStore.getLong("K3NiyQKa", 0));
        // One ms more than 30 minutes starts a new session.
        new SessionEventTask(4610011L, 4991L + 61 * minute, 4610011L, 1).run();
        assertEquals(4610011L, KeyValueStore.getLong("O24DPQgq", 0));
        // This start comes 30 min + 1 ms after the last end, so the id becomes this event's time
        // and K3NiyQKa is gone; the -1 default shows the key is absent rather than zero.
        assertEquals(-1L, KeyValueStore.getLong("K3NiyQKa", -1L));
    }

    @Test
    public void notificationStateReportedOncePerDayOrAtOnceAfterUpdate() {
        TimeZone zone = Settings.getInstance().timeZone;
        long now = System.currentTimeMillis();
        // The offset puts now at exactly 12:00 local time, so now − 1 h falls on the same local
        // day; for example now % 86400000 = 3600000 gives an offset of 39600000, and 3600000 +
        // 39600000 = 43200000, which is noon.
        Settings.getInstance().timeZone = new SimpleTimeZone((int) (43200000L - now % 86400000L), "noon");
        try {
            Reporter reporter = Reporter.INSTANCE;
            reporter.reportNotificationState(false);
            long first = KeyValueStore.getLong("key_notify_report", 0);
            assertTrue(first >= now);
            // Backdating the last report by one hour keeps it on today, so a plain report is
            // skipped and the stored time is unchanged.
            KeyValueStore.putLong("key_notify_report", now - 3600000L);
            reporter.reportNotificationState(false);
            assertEquals(now - 3600000L, KeyValueStore.getLong("key_notify_report", 0));
            // Passing true reports at once whatever the day, rewriting the stored time.
            reporter.reportNotificationState(true);
            assertTrue(KeyValueStore.getLong("key_notify_report", 0) >= now);

            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            shadowOf(nm).setNotificationsEnabled(false);
            KeyValueStore.delete("key_notify_report");
            // With notifications turned off in the shadow manager, neither call writes
            // key_notify_report again after it was deleted.
            reporter.reportNotificationState(true);
            reporter.reportNotificationState(false);
            assertEquals(0L, KeyValueStore.getLong("key_notify_report", 0));
            shadowOf(nm).setNotificationsEnabled(true);
        } finally {
            // The zone is shared Settings state, so it is put back even when an assertion fails.
            Settings.getInstance().timeZone = zone;
        }
    }
}
