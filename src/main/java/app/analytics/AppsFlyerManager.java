/*
 * Starts the AppsFlyer SDK once with a key taken from settings or, failing that, from
 * KeyValueStore, and reports start events through Reporter. When a cached device id exists, the
 * SDK starts with it as the customer user id, and sign-up and retention tracking run at once.
 * Otherwise the SDK starts in wait mode and a device id request is issued. trackSignUpAndRetention
 * logs SIGN_UP once and DAY2_RETENTION once, on the local day after sign-up. Persisted flag keys,
 * static volatile flags and atomic guards share this state across calls and threads.
 */
package app.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import app.device.DeviceIdProvider;
import app.device.KeyValueStore;
import params.ParamBundle;
import app.database.DatabaseHelperFactory;
import listener.StartRequestListener;
import app.common.AdErrorFactory;

public abstract class AppsFlyerManager {
    public static final String guidKey;
    public static volatile AnalyticsTracker customerUserIdListener;
    public static String appKey;
    static {
        // Lowercased with Locale.ENGLISH so the property key does not change with the device's
        // default locale.
        guidKey = "GUID".toLowerCase(Locale.ENGLISH);
    }
    /**
     * Both sent flags mirror persisted keys, so the events are not logged again after a restart;
     * the in-progress guards keep two threads from logging the same event at once.
     */
    public static volatile boolean signUpSent = false;
    public static volatile boolean retentionSent = false;
    public static final AtomicBoolean signUpInProgress = new AtomicBoolean(false);
    public static final AtomicBoolean retentionInProgress = new AtomicBoolean(false);
    public static boolean eventsEnabled = true;
    public static volatile boolean paused = false;
    public static volatile boolean sendingEnabled = false;
    /**
     * Set only after a non-empty key reached init, so a call made while the key is empty is
     * retried on the next call.
     */
    public static volatile boolean sdkInitialized;
    public static volatile boolean sdkStarted;
    public static volatile boolean conversionDataReceived;
    public static volatile boolean successReported;
    public static volatile boolean failureReported;

    public static void initAppsFlyer(Context context) {
        // A null context or disabled reporting makes the call do nothing.
        if (context == null || Reporter.reportingDisabled) return;
        if (!sdkInitialized) {
            ParamBundle params = Settings.getInstance().params;
            // The key is read lazily from the store, defaulting to an empty string when absent.
            if (params.key == null) {
                String key = KeyValueStore.getString("IwoX7v5W", "");
                params.key = key;
            }
            String key = (String) params.key;
            // An empty key only shows a toast and leaves sdkInitialized false; any Throwable from
            // showing the toast is swallowed.
            if (TextUtils.isEmpty(key)) {
                try {
                    Toast.makeText(context, "AF-Key IS EMPTY!", Toast.LENGTH_LONG).show();
                } catch (Throwable t) {
                }
            } else {
                Context appContext = AdErrorFactory.getAppContext(context);
                AppsFlyerLib.getInstance().setDebugLog(false);
                AppsFlyerLib.getInstance().init(key, new DatabaseHelperFactory(appContext), appContext);
                StartRequestListener startListener = new StartRequestListener(appContext, 2);
                Random random = TrackingUtils.random;
                DeviceIdProvider deviceIdProvider = DeviceIdProvider.instance;
                String cachedId = deviceIdProvider.getCachedId();
                // With an id already cached, the customer user id is set before start, so the SDK
                // is not told to wait.
                if (!TextUtils.isEmpty(cachedId)) {
                    AppsFlyerLib.getInstance().waitForCustomerUserId(false);
                    AppsFlyerLib.getInstance().setCustomerUserId(cachedId);
                    AppsFlyerLib.getInstance().start(appContext, key, startListener);
                    // sdkStarted must be true before trackSignUpAndRetention, which returns early
                    // otherwise.
                    if (!sdkStarted) {
                        sdkStarted = true;
                    }
                    trackSignUpAndRetention(appContext);
                    if (eventsEnabled) {
                        logStartEvent("start", null);
                    }
                } else {
                    // Without an id the SDK waits for one, and sdkStarted is not set on this path.
                    AppsFlyerLib.getInstance().waitForCustomerUserId(true);
                    AppsFlyerLib.getInstance().start(appContext, key, startListener);
                    if (eventsEnabled) {
                        logStartEvent("start-wait", null);
                    }
                    deviceIdProvider.requestDeviceId(appContext, new ReportCallback(context, 1));
                }
                sdkInitialized = true;
            }
        }
    }

    /**
     * "start" and "start-wait" each bump their own persisted counter on every call but send only
     * when the old count was 0. Any other name sends the sum of both counters under "start"; e.g.
     * counts 3 and 1 give start=4.
     */
    public static void logStartEvent(String event, String error) {
        if (eventsEnabled) {
            try {
                int next;
                // only the summary event carries the combined start count
                boolean includeTotal;
                if ("start".equals(event)) {
                    String key = "naZ1_ILw";
                    int count = KeyValueStore.getInt(key, 0);
                    next = count + 1;
                    KeyValueStore.putInt(key, next);
                    // The counter is written before this return, so repeat starts are still
                    // counted for a later summary event.
                    if (count > 0) return;
                    includeTotal = false;
                } else if ("start-wait".equals(event)) {
                    String key = "Jzcs85Lw";
                    int count = KeyValueStore.getInt(key, 0);
                    next = count + 1;
                    KeyValueStore.putInt(key, next);
                    if (count > 0) return;
                    includeTotal = false;
                } else {
                    String key1 = "naZ1_ILw";
                    String key2 = "Jzcs85Lw";
                    int startCount = KeyValueStore.getInt(key1, 0);
                    int startWaitCount = KeyValueStore.getInt(key2, 0);
                    next = startCount + startWaitCount;
                    includeTotal = true;
                }
                JsonObject event2 = new JsonObject();
                event2.addProperty("uiem", "af_start");
                event2.addProperty("rhu1", event);
                if (!TextUtils.isEmpty(error)) {
                    event2.addProperty("error", error);
                }
                if (includeTotal) {
                    event2.addProperty("start", next);
                }
                // Failures reading the store or sending are printed, not thrown.
                Reporter.sendEvent(null, event2);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public static void trackSignUpAndRetention(Context context) {
        // Requires a started SDK and a cached device id.
        if (context == null || Reporter.reportingDisabled || !sdkStarted) return;
        Random random = TrackingUtils.random;
        DeviceIdProvider deviceIdProvider = DeviceIdProvider.instance;
        String cachedId = deviceIdProvider.getCachedId();
        if (TextUtils.isEmpty(cachedId)) return;
        // Restores the sent state from the persisted key after a restart.
        if (!signUpSent && KeyValueStore.contains("ukLm7Wk6")) {
            signUpSent = true;
        }
        // compareAndSet lets one thread in; others skip rather than wait.
        if (!signUpSent && signUpInProgress.compareAndSet(false, true)) {
            try {
                Context appContext = AdErrorFactory.getAppContext(context);
                HashMap<String, Object> props = new HashMap<>();
                String id = deviceIdProvider.getCachedId();
                props.put("deviceid", id);
                String guid = deviceIdProvider.getCachedId();
                props.put(guidKey, guid);
                String version = AdErrorFactory.getVersion(appContext);
                props.put("version", version);
                AppsFlyerLib.getInstance().logEvent(context, "SIGN_UP", props);

                // The sign-up time is stored for the retention check below, and the flag key is
                // written only after logEvent returns, so a throw leaves both unset and the next
                // call retries.
                KeyValueStore.putLong("B__Ie5XN1", System.currentTimeMillis());
                KeyValueStore.save("ukLm7Wk6");
                signUpSent = true;
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                // Released in finally so a failure does not block later attempts.
                signUpInProgress.set(false);
            }
        }

        if (sdkStarted && !retentionSent && KeyValueStore.contains("WLZ9aAm7")) {
            retentionSent = true;
        }
        // Continues only if the SDK started, retention is unsent and this thread wins the guard.
        if (!sdkStarted || retentionSent || !retentionInProgress.compareAndSet(false, true)) return;

            try {
                try {
                    long signupMs = KeyValueStore.getLong("B__Ie5XN1", 0L);
                    long now = System.currentTimeMillis();
                    // The standard offset (daylight saving ignored) is added to both times so
                    // integer division by DAY_IN_MILLIS yields local day numbers.
                    int offset = TimeZone.getDefault().getRawOffset();
                    long localNow = now + offset;
                    long localSignup = signupMs + offset;
                    long nowDay = localNow / DateUtils.DAY_IN_MILLIS;
                    long signupDay = localSignup / DateUtils.DAY_IN_MILLIS;
                    // report retention only on the calendar day after sign-up
                    if (nowDay - signupDay == 1L) {
                        AppsFlyerLib instance = AppsFlyerLib.getInstance();
                        HashMap<String, Object> params = new HashMap<>();
                        Random r = TrackingUtils.random;
                        DeviceIdProvider dip = DeviceIdProvider.instance;
                        String id = dip.getCachedId();
                        params.put("deviceid", id);
                        String guid = dip.getCachedId();
                        params.put(guidKey, guid);
                        instance.logEvent(context, "DAY2_RETENTION", params);
                        // The flag key is persisted only after logEvent returns.
                        KeyValueStore.save("WLZ9aAm7");
                        retentionSent = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                // Released in finally so a later call can try again.
                retentionInProgress.set(false);
            }
    }
}
