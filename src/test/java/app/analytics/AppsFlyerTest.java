/*
 * Checks the AppsFlyer side of analytics by reading the AppsFlyerLib instance's recorded starts,
 * sessions, events and customer user id. Each test starts from AnalyticsSupport.reset with the
 * event manager not ready. It then drives Reporter.init, AppsFlyerManager or the conversion
 * listener, and reads what reached the library, the tracker or the event store. The last test
 * calls DatabaseHelperFactory's create with hand-built configurations.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.appsflyer.AppsFlyerLib;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ads.AdGlobals;
import app.database.DatabaseHelperFactory;
import app.device.DeviceIdProvider;
import app.device.KeyValueStore;
import app.events.EventManager;
import app.events.EventStore;
import config.ConfigTask;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppsFlyerLib af = AppsFlyerLib.getInstance();

    @Before
    public void setUp() throws Exception {
        AnalyticsSupport.reset();
        EventManager.instance.ready.set(false);
    }

    @Test
    public void startWithDeviceIdSignsUpOnceAcrossStarts() {
        // With that key saved and a device id stored, init starts the SDK with the id as customer
        // user id and sends a single SIGN_UP.
        KeyValueStore.save("VhOpmfNE");
        KeyValueStore.putString("a7z4Zw7v", "5f0c2a9e-device");
        assertTrue(Reporter.INSTANCE.init(app, Settings.getInstance()));
        assertEquals("aFdEvKey7Rq2Lm9Tz", af.devKey);
        assertEquals("5f0c2a9e-device", af.customerUserId);
        assertEquals(1, af.starts);
        assertEquals(Collections.singletonList("SIGN_UP"), af.eventNames());

        // The next process start.
        AppsFlyerManager.sdkInitialized = AppsFlyerManager.sdkStarted = AppsFlyerManager.signUpSent = false;
        assertTrue(Reporter.INSTANCE.init(app, Settings.getInstance()));
        assertEquals(2, af.starts);
        assertEquals(Collections.singletonList("SIGN_UP"), af.eventNames());
    }

    @Test
    public void retentionOnlyOnTheNextDayAndOnce() {
        DeviceIdProvider.instance.cachedId = "5f0c2a9e-device";
        KeyValueStore.save("ukLm7Wk6");
        AppsFlyerManager.sdkStarted = true;
        Reporter.reportingDisabled = false;
        long now = System.currentTimeMillis();
        // Sign-up times of now, two days ago, and one day ago twice: only the first one-day case
        // sends DAY2_RETENTION. The fourth round is stopped even with retentionSent cleared, and
        // the second call of each pair adds nothing.
        for (long signUp : new long[]{now, now - 2 * 86400000L, now - 86400000L, now - 86400000L}) {
            KeyValueStore.putLong("B__Ie5XN1", signUp);
            AppsFlyerManager.retentionSent = false;
            AppsFlyerManager.trackSignUpAndRetention(app);
            AppsFlyerManager.trackSignUpAndRetention(app);
        }
        assertEquals(Collections.singletonList("DAY2_RETENTION"), af.eventNames());
    }

    @Test
    public void startWaitsForTheDeviceId() {
        Reporter.reportingDisabled = false;
        DeviceIdProvider provider = DeviceIdProvider.instance;
        // While a device-id fetch is in progress, init starts the SDK in a mode that waits for the
        // customer user id, so no id is set yet.
        provider.fetching.set(true);
        KeyValueStore.putString("IwoX7v5W", "aFdEvKey7Rq2Lm9Tz");
        AppsFlyerManager.initAppsFlyer(app);
        assertTrue(af.waitForCustomerUserId);
        assertEquals(1, af.starts);
        assertNull(af.customerUserId);

        // Running the config task completes the fetch: the id reaches the SDK, one session is
        // logged and SIGN_UP is sent.
        new ConfigTask(3, provider, app).run();
        assertEquals(provider.getCachedId(), af.customerUserId);
        assertEquals(1, af.sessionsLogged);
        assertEquals(Collections.singletonList("SIGN_UP"), af.eventNames());
    }

    @Test
    public void conversionSuccessAndFailureHandledOnceEach() throws Exception {
        List<Map<String, Object>> received = new ArrayList<>();
        // This tracker keeps the conversion data it receives; its other callbacks still only
        // print.
        AdGlobals.INSTANCE.setConfig(new PrintingTracker() {
            @Override
            public void onConversionData(Map<String, Object> data) {
                received.add(data);
            }
        });
        try {
            DatabaseHelperFactory listener = new DatabaseHelperFactory(app);
            Map<String, Object> data = Collections.singletonMap("af_status", "Organic");
            // Each outcome is delivered twice but gives two tracker calls in all and two stored
            // rows: the success row first, then the failure row with its reason.
            listener.onConversionDataSuccess(data);
            listener.onConversionDataSuccess(data);
            listener.onConversionDataFail("timeout");
            listener.onConversionDataFail("timeout");
        } finally {
            AdGlobals.INSTANCE.setConfig(null);
        }
        assertEquals(2, received.size());
        // The rows are written on the event thread, so that thread is idled before the store is
        // read.
        AnalyticsSupport.idle();
        EventStore store = (EventStore) EventManager.instance.storeHolder.target;
        List<String> rows = new ArrayList<>();
        for (Object r : store.getRecentEvents()) rows.add(((ReportRecord) r).json);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).contains("\"rhu1\":\"success\""));
        assertTrue(rows.get(1).contains("\"rhu1\":\"failure\"") && rows.get(1).contains("timeout"));
    }

    @Test
    public void factoryRefusesNoCallbackOrNoName() throws Exception {
        SupportSQLiteOpenHelper.Callback callback = new SupportSQLiteOpenHelper.Callback(1) {
            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        DatabaseHelperFactory factory = new DatabaseHelperFactory(app);
        // The builder refuses a missing callback, so the private constructor is used to make a
        // configuration with a null callback.
        Constructor<SupportSQLiteOpenHelper.Configuration> raw = SupportSQLiteOpenHelper.Configuration.class
                .getDeclaredConstructor(Context.class, String.class, SupportSQLiteOpenHelper.Callback.class);
        raw.setAccessible(true);
        // create refuses both a null callback and a missing name with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> factory.create(raw.newInstance(app, "af.db", null)));
        assertThrows(IllegalArgumentException.class, () -> factory.create(
                SupportSQLiteOpenHelper.Configuration.builder(app).callback(callback).build()));
        SupportSQLiteOpenHelper helper = factory.create(
                SupportSQLiteOpenHelper.Configuration.builder(app).name("af.db").callback(callback).build());
        // A named database is opened under the app's no_backup directory.
        assertTrue(helper.getWritableDatabase().getPath().contains("no_backup"));
        helper.close();
    }
}
