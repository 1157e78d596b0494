/*
 * Coordinates analytics start-up and event dispatch around the shared INSTANCE. init stores the
 * application context, validates and saves ParamBundle values, and decides from a stored key
 * whether reporting starts disabled. It then sets up EventManager, calls startReport, registers
 * AppStateTracker and schedules a launch event every 60 s. startReport requests the device id,
 * compares stored app and OS versions, and runs the interact and launch events. runModule gates
 * each AnalyticsEvent: it dedupes by class name, checks isDue, caches the payload and hands it to
 * EventManager. onActivityEvent treats the first created activity as the interaction that turns
 * reporting on.
 */
package app.analytics;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import game.GameRunnable;

import androidx.core.app.NotificationManagerCompat;

import app.device.DeviceIdProvider;
import app.device.KeyValueStore;
import app.device.TaskExecutor;
import app.events.EventManager;
import app.events.ExecutorTask;
import app.events.SendTask;
import config.ConfigTask;
import tasks.ReportTaskWrapper;
import app.common.AdErrorFactory;
import logging.EventLogger;
import params.ParamBundle;
import com.talrarel.mahjong.puzzle.tower.GameListener;

public final class Reporter {

    /**
     * Built in the static block with pendingEvents seeded with "init"; here that list only
     * collects marker strings.
     */
    public static final Reporter INSTANCE;
    /**
     * Mirrors whether the interaction key exists in KeyValueStore; set by init and on the first
     * created activity.
     */
    public static boolean appInteracted = false;
    /**
     * True until the app is interacted with; while it is set, the event factories in ReportTask
     * and startReport yield null. Volatile because ReportTask reads it on executor threads.
     */
    public static volatile boolean reportingDisabled = false;

    public ArrayList pendingEvents;
    /**
     * Handle of the fixed-rate type-1 ReportTask; init schedules a new one only when this is null
     * or done, so repeated init calls don't stack timers.
     */
    public ScheduledFuture<?> reportTimer;
    public Context appContext;

    static {
        Reporter reporter = new Reporter();
        (reporter.pendingEvents = new ArrayList()).add("init");
        INSTANCE = reporter;
    }


    /**
     * Returns true when the value stored under key differs from version, and stores the new value.
     * The first call ever, while update_version_flag is 0, also sends update_version_data with the
     * stored value, the new one and the old-user flag. An empty stored value counts as a change
     * only for the app-version key with a positive Settings.startTime. For example, stored "" and
     * version "12" with startTime 0 returns false but saves "12"; a later call with "12" returns
     * false and one with "13" returns true.
     */
    public static boolean checkVersionChanged(String key, String version) {
        String stored = KeyValueStore.getString(key, "");
        boolean oldUser = key.contains("BPpdZ78I") && Settings.getInstance().startTime > 0;
        if (KeyValueStore.getInt("update_version_flag", 0) == 0) {
            KeyValueStore.putInt("update_version_flag", 1);
            String versionData = stored + "_" + version + "_olduser_" + oldUser;
            sendKeyValue("update_version_data", versionData);
        }
        if (TextUtils.isEmpty(stored)) {
            KeyValueStore.putString(key, version);
            if (oldUser) {
                return true;
            }
        } else if (!version.equals(stored)) {
            KeyValueStore.putString(key, version);
            return true;
        }
        return false;
    }

    /**
     * Returns null for an empty value, so sendKeyValue with an empty string tracks a null payload;
     * extra is added only when non-empty.
     */
    public static com.google.gson.JsonObject buildParams(String value, String extra) {
        if (!TextUtils.isEmpty(value)) {

            com.google.gson.JsonObject obj = new com.google.gson.JsonObject();
            obj.addProperty("bhei", value);
            if (!TextUtils.isEmpty(extra)) {
                obj.addProperty("h8hv", extra);
            }
            return obj;
        }
        return null;
    }

    /**
     * Tracks immediately, without runModule's dedupe and due checks.
     */
    public static void sendEvent(String eventName, com.google.gson.JsonObject json) {
        EventManager.instance.track(eventName, json, 0, false);
    }

    public static void sendKeyValue(String eventName, String value) {
        Reporter.sendEvent(eventName, buildParams(value, null));
    }

    public final void runModule(AnalyticsEvent event) {
        // Null means the caller chose not to report, because reporting is disabled or the event is
        // already registered.
        if (null == event) {
            return;
        }
        CopyOnWriteArraySet arraySet = AnalyticsEvent.registeredEvents;
        // The class name is marked before dispatch, so while it stays in the set no other instance
        // of that class is processed.
        if (arraySet.contains(event.getClass().getName())) {
            return;
        }

        try {
            // An event that is not due returns without being marked, so a later call can try
            // again.
            if (!event.isDue()) {
                return;
            }
            String name = event.getClass().getName();
            boolean isEmpty = TextUtils.isEmpty(name);
            if (!isEmpty) {
                arraySet.add(name);
            }
        } catch (Throwable ignore) {
            // If isDue or marking throws, the name is removed so the class is not left blocked.
            ignore.printStackTrace();
            String name = event.getClass().getName();
            boolean isEmpty = TextUtils.isEmpty(name);
            if (!isEmpty) {
                arraySet.remove(name);
            }
            return;
        }

        Context ctx = this.appContext;
        // The payload is built only once per event instance; a null payload ends processing with
        // the class name still marked.
        if (null == event.cachedPayload) {
            event.cachedPayload = event.buildPayload(ctx);
        }
        com.google.gson.JsonElement payload = event.cachedPayload;
        if (null == payload) {
            return;
        }

        EventManager manager = EventManager.instance;
        // The ExecutorTask is always queued; a direct SendTask follows only when EventManager is
        // ready and the event is not persistent.
        manager.executor.submit(new ExecutorTask(manager, payload, event, 0));
        if (manager.ready.get()) {
            if (!event.isPersistent()) {
                String eventId = event.getEventId();
                ConcurrentHashMap map = manager.pendingTasks;
                // At most one SendTask is kept per event id: an earlier one is cancelled with
                // interruption before the new future is stored.
                Future<?> previousTask = (Future<?>) map.remove(eventId);
                if (null != previousTask) {
                    previousTask.cancel(true);
                }
                SendTask sendTask = new SendTask(manager, event);
                Future<?> submitted = TaskExecutor.submit(sendTask);
                sendTask.pending = submitted;
                map.put(eventId, submitted);
            }
        }
        // After dispatch, a RegisterEvent only logs, and only when a game callback exists. Launch
        // events, and interact events holding a launchEvent, trigger
        // reportNotificationState(false).
        if (event instanceof RegisterEvent) {
            Settings settings = Settings.getInstance();
            GameListener cb = settings.gameCallback;
            if (null != cb) {
                try {
                    Log.d("MyApplication", "report Event: register");
                } catch (Throwable ignore) {
                }
            }
        } else if (event instanceof LaunchEvent) {
            reportNotificationState(false);
        } else if (event instanceof InteractLaunchEvent) {
            if (null != ((InteractLaunchEvent) event).launchEvent) {
                reportNotificationState(false);
            }
        }
    }

    /**
     * Logs the notification-enabled event immediately on an app update, or otherwise at most once
     * per calendar day in Settings' time zone. While is_need_report is 1, its default,
     * notifications must be enabled, or the method returns without reporting. Once that key holds
     * any other value, the enabled check is skipped and only the daily limit applies.
     */
    public final void reportNotificationState(boolean appUpdate) {
        Settings settings = Settings.getInstance();
        boolean instEnabled = settings.enabled;
        if (!instEnabled) {
            return;
        }

        boolean needReport;
        if (KeyValueStore.getInt("is_need_report", 1) == 1) {
            Context ctx = this.appContext;
            boolean enabled = false;
            if (null != ctx) {

                try {
                    // Any exception from the notification APIs leaves enabled false, which
                    // suppresses the report.
                    NotificationManagerCompat manager = NotificationManagerCompat.from(ctx);
                    boolean systemEnabled = manager.areNotificationsEnabled();
                    if (systemEnabled) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            List channels;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                channels = manager.getNotificationChannels();
                            } else {
                                channels = Collections.emptyList();
                            }
                            // No channels at all counts as enabled; otherwise one channel with
                            // importance other than NONE is enough.
                            if (channels.isEmpty()) {
                                enabled = true;
                            } else {
                                Iterator iter = channels.iterator();
                                while (iter.hasNext()) {
                                    NotificationChannel ch = (NotificationChannel) iter.next();
                                    int importance = ch.getImportance();
                                    if (importance != NotificationManager.IMPORTANCE_NONE) {
                                        enabled = true;
                                        break;
                                    }
                                }
                            }
                        } else {
                            enabled = true;
                        }
                    }
                } catch (Throwable ignore) {
                }
            }

            if (enabled) {
                // On an app update it reports at once and stores the time, skipping the daily
                // check.
                if (appUpdate) {
                    EventLogger.logEvent("l9zw", "1", false);
                    long timestamp = System.currentTimeMillis();
                    KeyValueStore.putLong("key_notify_report", timestamp);
                    return;
                }
                // Without an app update the report still goes out once a day.
                Log.e("SA.ActuatorDataAPI", "notify enable appUpdate is false !!!");
            } else {
                Log.e("SA.ActuatorDataAPI", "notify enable isNotificationEnabled is false !!!");
                return;
            }
        }

        long now = System.currentTimeMillis();
        long savedReportTime = KeyValueStore.getLong("key_notify_report", 0L);
        needReport = true;
        // A report saved at 09:00 and a call at 18:00 in the same GMT-5 day give equal day keys,
        // so nothing is logged; a saved value of 0 always reports.
        if (savedReportTime > 0 && TrackingUtils.isSameDay(now, savedReportTime)) {
            needReport = false;
        }
        if (needReport) {
            EventLogger.logEvent("l9zw", "1", false);
            long ts = System.currentTimeMillis();
            KeyValueStore.putLong("key_notify_report", ts);
        } else {
            Log.e("SA.ActuatorDataAPI", "notify enable is same day is false !!!");
        }
    }

    /**
     * Always appends a marker to pendingEvents. When reporting is disabled it only requests the
     * device id with no callback and returns true. Otherwise it requests the id with a kind-0
     * ReportCallback, starts a type-2 ReportTask thread and handles a version change. It then runs
     * the launch event and sends updateVersion if the app or OS version changed. It returns false
     * only when AppsFlyer init throws.
     */
    public final boolean startReport(Context ctx) {
        INSTANCE.pendingEvents.add("DisableAutoReport");
        if (reportingDisabled) {
            DeviceIdProvider.instance.requestDeviceId(ctx, null);
            return true;
        } else {
            int startCounter;
            DeviceIdProvider.instance.requestDeviceId(ctx, new ReportCallback(this, 0));
            INSTANCE.pendingEvents.add("startReport");
            Looper.myLooper();
            Looper.getMainLooper();
            new Thread(new ReportTask(this, 2)).start();
            Context app = this.appContext;
            // Read before the version check; it is incremented only when the app version is
            // unchanged.
            startCounter = KeyValueStore.getInt("start_report", 0);
            String versionCode = String.valueOf(AdErrorFactory.getAppVersion(app));
            boolean versionChanged = Reporter.checkVersionChanged("BPpdZ78I", versionCode);
            if (versionChanged) {
                boolean sameDay;
                // On an app version change, an InteractLaunchEvent is sent only if the stored
                // timestamp falls on today; the key is deleted either way, so it cannot fire
                // twice.
                long saved = KeyValueStore.getLong("IXlFA1oI", 0);
                long now = System.currentTimeMillis();
                if (saved != 0 && TrackingUtils.isSameDay(now, saved)) {
                    sameDay = true;
                } else {
                    sameDay = false;
                }
                KeyValueStore.delete("IXlFA1oI");
                InteractLaunchEvent interactEvent = null;
                if (sameDay && !reportingDisabled) {
                    interactEvent = new InteractLaunchEvent();
                }
                this.runModule(interactEvent);
                KeyValueStore.delete("gTiDGI1B");
            } else {
                KeyValueStore.putInt("start_report", startCounter + 1);
            }
            // The version result is passed on so an update reports at once; the launch event below
            // calls it again with false.
            this.reportNotificationState(versionChanged);
            LaunchEvent launchEvent;
            if (!reportingDisabled) {
                launchEvent = new LaunchEvent();
                launchEvent.needsResend = false;
            } else {
                launchEvent = null;
            }
            this.runModule(launchEvent);
            // The SDK level is joined to the release string, so 33 and "13" give "3313"; a change
            // in either counts as an OS update.
            String version = Build.VERSION.SDK_INT + Build.VERSION.RELEASE;
            // By short-circuit, when the app version changed the OS key is neither checked nor
            // updated on this run.
            if (versionChanged || checkVersionChanged("ePW_kh8H", version)) {
                com.google.gson.JsonObject obj = new com.google.gson.JsonObject();
                obj.addProperty("uiem", "updateVersion");
                Reporter.sendEvent((String) null, obj);
            } else {
                INSTANCE.pendingEvents.add("end_report");
            }
            try {
                AppsFlyerManager.initAppsFlyer(ctx);
                return true;
            } catch (Throwable ignore) {
                return false;
            }
        }
    }

    /**
     * Returns true only if startReport succeeds, every required param was present and lifecycle
     * registration worked. success_count grows by one per call whose params were valid.
     */
    public final boolean init(Context baseContext, Settings settings) {
        boolean registered = false;

        Context resolved = AdErrorFactory.resolveContext(baseContext);
        this.appContext = resolved;
        KeyValueStore.init(resolved);

        // valid starts true; the zero-code check or saveValue clears it, and each missing value
        // shows a toast.
        settings.valid = true;
        ParamBundle params = settings.params;

        String key = "B3n0dG62w";
        String value = (String) params.name;
        settings.saveValue(key, value);
        String key2 = "PyXuqeUh";
        int value2 = params.code;
        if (0 == value2) {
            Settings.showToast(key2 + "value is empty");
            settings.valid = false;
        } else {
            KeyValueStore.putInt(key2, value2);
        }

        String key4 = "Q7Hwlw0E";
        String value4 = (String) params.label;
        settings.saveValue(key4, value4);
        String key5 = "IwoX7v5W";
        String value5 = (String) params.group;
        settings.saveValue(key5, value5);
        String key6 = "qs6H0FBy";
        String value6 = (String) params.source;
        settings.saveValue(key6, value6);
        String key7 = "HGRzeyPY";
        String value7 = (String) params.tag;
        settings.saveValue(key7, value7);
        boolean valid = settings.valid;
        // The new count is worked out here from the params check and only written at the end.
        int count = KeyValueStore.getInt("success_count", 0);
        int newCount = count;
        if (valid) {
            newCount = count + 1;
        }

        String interactKey = "VhOpmfNE";
        // onActivityEvent saves this key on the first created activity; without it, reporting
        // stays disabled until then.
        boolean hasInteract = KeyValueStore.contains(interactKey);
        appInteracted = hasInteract;

        INSTANCE.pendingEvents.add("IsAppInteracted");

        if (hasInteract) {
            Settings gameSettings = Settings.getInstance();
            GameListener cb = gameSettings.gameCallback;
            if (null != cb) {
                GameRunnable runner = new GameRunnable(cb, 8);
                ThreadPoolExecutor executor = TaskExecutor.executor;
                try {
                    // Posts the GameRunnable to the main thread; if posting throws, it runs on the
                    // current thread instead.
                    new Handler(Looper.getMainLooper()).post(runner);
                } catch (Throwable postFail) {
                    try {
                        runner.run();
                    } catch (Throwable exec) {
                        exec.printStackTrace();
                    }
                }
            }
        } else {
            Reporter.reportingDisabled = true;
        }

        EventManager eventManager = EventManager.instance;
        // EventManager setup runs once per process, so later init calls skip the ConfigTask.
        if (!eventManager.initialized) {
            eventManager.initialized = true;
            Context eventCtx = AdErrorFactory.resolveContext(resolved);
            eventManager.context = eventCtx;
            ConfigTask configTask = new ConfigTask(1, eventManager, eventCtx);
            eventManager.executor.submit(configTask);
        }

        boolean reportStarted = this.startReport(resolved);
        boolean valid2 = settings.valid;
        boolean success = reportStarted & valid2;

        AppStateTracker tracker = AppStateTracker.INSTANCE;
        try {
            // Unregistering first keeps repeated init calls from adding the tracker twice; a
            // context that is not an Application fails the cast and leaves registered false.
            Context appCtx = resolved instanceof Application ? resolved : resolved.getApplicationContext();
            Application app = (Application) appCtx;
            app.unregisterActivityLifecycleCallbacks(tracker);
            app.registerActivityLifecycleCallbacks(tracker);
            registered = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        success &= registered;

        Future existingTimer = this.reportTimer;
        boolean needSchedule;
        if (null == existingTimer || existingTimer.isDone()) {
            needSchedule = true;
        } else {
            needSchedule = false;
        }
        if (needSchedule) {
            EventManager scheduler = EventManager.instance;
            ReportTask task = new ReportTask(this, 1);
            ScheduledExecutorService executor = scheduler.executor;
            // First run after 60 s, then every 60 s.
            ScheduledFuture timerFuture = executor.scheduleAtFixedRate(task, 60000L, 60000L, TimeUnit.MILLISECONDS);
            this.reportTimer = timerFuture;
        }

        // Written even when other steps failed; only valid params raise it.
        KeyValueStore.putInt("success_count", newCount);
        return success;
    }

    /**
     * A code-1 (created) event for a non-excluded activity is the first interaction. If none is
     * recorded yet, it saves the key, enables reporting, runs startReport with the activity and
     * posts the game callback. Codes 2 to 4 queue a ReportTaskWrapper only while reporting is
     * enabled; created events never queue one.
     */
    public final void onActivityEvent(Activity activity, int lifecycleEvent) {
        Settings settings;
        String className;
        boolean adSpecial;

        Context ctx = AdErrorFactory.resolveContext(activity);
        Random random = TrackingUtils.random;
        try {
            className = activity.getClass().getName();
        } catch (Throwable throwable) {
            className = null;
        }

        if (lifecycleEvent == 1) {
            settings = Settings.getInstance();
            adSpecial = false;
            try {
                adSpecial = settings.pendingMap.contains(className);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (!adSpecial) {
                boolean appInteractedFlag = appInteracted;
                // Both the flag and the stored key must be absent, so this runs once while the key
                // stays stored.
                if (!appInteractedFlag && !KeyValueStore.contains("VhOpmfNE")) {
                    appInteracted = true;
                    KeyValueStore.save("VhOpmfNE");
                    Reporter.reportingDisabled = false;
                    // The activity itself serves as the context for the device id request.
                    INSTANCE.startReport(activity);
                    settings = Settings.getInstance();
                    GameListener cb = settings.gameCallback;
                    if (null != cb) {
                        GameRunnable runner = new GameRunnable(cb, 8);
                        ThreadPoolExecutor executor = TaskExecutor.executor;
                        try {
                            new Handler(Looper.getMainLooper()).post(runner);
                        } catch (Throwable postFail) {
                            try {
                                runner.run();
                            } catch (Throwable exec) {
                                exec.printStackTrace();
                            }
                        }
                    }
                }
            }
        } else {
            boolean disabled = Reporter.reportingDisabled;
            if (!disabled) {

                TaskExecutor.submit(new ReportTaskWrapper(this, className, lifecycleEvent, ctx, 2));
            }
        }
    }
}
