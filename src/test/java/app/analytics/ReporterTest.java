/*
 * Tests Reporter start-up against a local ReportServer. It covers the first activity turning
 * reporting on, the launch, register and install events reaching the server, and the refusal of an
 * empty setting. It also covers the timing rules that make each event due and the single device id
 * shared by callbacks waiting together. setUp takes the server from AnalyticsSupport.reset, so
 * each test sees empty server records and cleared stores.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.talrarel.mahjong.puzzle.tower.MahjongTowerPuzzleSingleActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.device.DeviceIdProvider;
import app.device.KeyValueStore;
import reportserver.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class ReporterTest {
    private ReportServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = AnalyticsSupport.reset();
    }

    @Test
    public void startReportsLaunchAndRegisterToTheServer() throws Exception {
        // A fresh install: reporting waits for the first activity.
        assertTrue(Reporter.INSTANCE.init(app, Settings.getInstance()));
        // Right after init on a fresh install reporting is still off; building the game activity
        // turns it on and saves the key that later starts look for.
        assertTrue(Reporter.reportingDisabled);
        Robolectric.buildActivity(MahjongTowerPuzzleSingleActivity.class).setup();
        assertFalse(Reporter.reportingDisabled);
        assertTrue(KeyValueStore.contains("VhOpmfNE"));

        JsonObject launch = AnalyticsSupport.awaitEvent("launch");
        AnalyticsSupport.awaitEvent("register");
        AnalyticsSupport.awaitEvent("install");
        // The server rejected no request, the stored device id passes isValidId, and the launch
        // event's s82r field is 16 characters long.
        assertEquals(0, server.rejected);
        String id = KeyValueStore.getString("a7z4Zw7v", "");
        assertTrue(DeviceIdProvider.isValidId(id));
        assertEquals(16, launch.get("s82r").getAsString().length());
        // Sent events record their time, so they are not due again.
        AnalyticsSupport.waitFor(() -> RegisterEvent.isRegistered() && KeyValueStore.getLong("gTiDGI1B", 0) > 0, 10000);

        // A later start of the process finds the interaction key: reporting is on at init.
        AnalyticsEvent.registeredEvents.clear();
        assertTrue(Reporter.INSTANCE.init(app, Settings.getInstance()));
        assertFalse(Reporter.reportingDisabled);
    }

    @Test
    public void emptyParameterGivesToastAndFalse() {
        Settings settings = Settings.getInstance();
        String tag = settings.params.tag;
        settings.params.tag = "";
        try {
            // init returns false and shows a toast naming the empty value.
            assertFalse(Reporter.INSTANCE.init(app, settings));
            assertEquals("HGRzeyPYvalue is empty", ShadowToast.getTextOfLatestToast());
        } finally {
            // tag is restored even on failure, so other tests see the real setting.
            settings.params.tag = tag;
        }
    }

    @Test
    public void eventsAreDueByTheirRules() {
        TimeZone zone = Settings.getInstance().timeZone;
        long now = System.currentTimeMillis();
        // A zone in which it is noon now, so "1 h ago" is the same day.
        Settings.getInstance().timeZone = new SimpleTimeZone((int) (43200000L - now % 86400000L), "noon");
        try {
            long hour = 3600000L;
            assertTrue(new LaunchEvent().isDue());
            // Launch rule traced: a launch 2 h ago is not due, one 3 h 1 s ago is due, and one 13
            // h ago, yesterday in this zone, is due.
            KeyValueStore.putLong("gTiDGI1B", now - 2 * hour);
            assertFalse(new LaunchEvent().isDue());
            KeyValueStore.putLong("gTiDGI1B", now - 3 * hour - 1000);
            assertTrue(new LaunchEvent().isDue());
            KeyValueStore.putLong("gTiDGI1B", now - 13 * hour);
            LaunchEvent yesterday = new LaunchEvent();
            assertTrue(yesterday.isDue());

            // Interact launch rule traced: 3 h ago is not due, 4 h 1 s ago is due, and the due
            // event has needsLaunch false.
            KeyValueStore.putLong("IXlFA1oI", now - 3 * hour);
            assertFalse(new InteractLaunchEvent().isDue());
            KeyValueStore.putLong("IXlFA1oI", now - 4 * hour - 1000);
            InteractLaunchEvent interact = new InteractLaunchEvent();
            assertTrue(interact.isDue());
            assertFalse(interact.needsLaunch);

            RegisterEvent register = new RegisterEvent();
            assertTrue(register.isDue());
            // recordSent(true) records the registration, so a fresh RegisterEvent is no longer
            // due.
            register.recordSent(true);
            assertFalse(new RegisterEvent().isDue());
        } finally {
            Settings.getInstance().timeZone = zone;
        }
    }

    @Test
    public void oneDeviceIdForEveryWaitingCallback() throws Exception {
        List<String> ids = new ArrayList<>();
        DeviceIdProvider provider = DeviceIdProvider.instance;
        // Two requests made before any id exists both wait, and a single fetch answers both with
        // the same id, which is also stored.
        provider.requestDeviceId(app, ids::add);
        provider.requestDeviceId(app, ids::add);
        AnalyticsSupport.waitFor(() -> ids.size() == 2, 5000);
        assertEquals(ids.get(0), ids.get(1));
        assertEquals(ids.get(0), KeyValueStore.getString("a7z4Zw7v", ""));
        // Later requests get the stored id at once.
        provider.requestDeviceId(app, ids::add);
        assertEquals(3, ids.size());
        assertEquals(ids.get(0), ids.get(2));
        assertNotNull(provider.getCachedId());
    }
}
