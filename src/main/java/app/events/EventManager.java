package app.events;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.adapter.MultiAdapter;
import app.analytics.AnalyticsEvent;
import app.analytics.InteractLaunchEvent;
import app.analytics.LaunchEvent;
import app.analytics.RegisterEvent;
import app.analytics.ReportRecord;
import app.analytics.TrackingUtils;
import app.batch.EventBatch;
import app.common.AdErrorFactory;
import app.device.DeviceIdProvider;
import app.device.TimeProvider;
import app.upload.Uploader;
import json.codec.TaggedValue;

/**
 * The event pipeline: events become rows of the EventStore; a scheduled send uploads at most five
 * of them, highest priority first, and the upload's outcome deletes them or retries (ActionTask).
 * Every step runs on the one thread of executor, in the order it was submitted.
 */
public final class EventManager {
    public static final EventManager instance = new EventManager();

    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /** Set once the store exists and start found a device id. */
    public final AtomicBoolean ready = new AtomicBoolean(false);
    /** Event id → the pending immediate SendTask. */
    public final ConcurrentHashMap<String, Future<?>> pendingTasks = new ConcurrentHashMap<>();
    public boolean initialized;
    public volatile Context context;
    /** A start waits for the device id. */
    public volatile boolean started;
    public volatile boolean deviceIdMissing;
    /** Holds the EventStore as its target. */
    public volatile MultiAdapter storeHolder;
    public ScheduledFuture<?> scheduledTask;
    public int scheduledDelay;
    public int scheduledReason;
    public final AtomicBoolean isSending = new AtomicBoolean(false);
    public volatile EventBatch pendingBatch;
    public int sendFailedTimes;
    /** The events whose rows wait to be sent, by event id, so a sent row records its send. */
    private final Map<String, AnalyticsEvent> stored = new ConcurrentHashMap<>();

    public void start(Context ctx, int delayMs, int reason) {
        if (context == null) context = AdErrorFactory.getAppContext(ctx);
        if (TextUtils.isEmpty(DeviceIdProvider.instance.getCachedId())) {
            deviceIdMissing = started = true;
            return;
        }
        deviceIdMissing = false;
        ready.set(true);
        scheduleSend(delayMs, reason);
    }

    public void setTimeout(int delayMs, int reason) {
        executor.execute(new DelayedTask(delayMs, reason, 0, this));
    }

    public void track(String name, JsonObject json, int delayMs, boolean flag) {
        send(name, json, TimeProvider.now(), flag);
    }

    public void send(String name, JsonObject json, long timestamp, boolean flag) {
        executor.execute(new DispatchTask(this, flag, name, json, timestamp));
    }

    public void addEvent(JsonElement json, AnalyticsEvent event) {
        MultiAdapter holder = storeHolder;
        if (holder == null || json == null) return;
        String eid = event == null ? null : event.getEventId();
        if (!TextUtils.isEmpty(eid)) stored.put(eid, event);
        ((EventStore) holder.target).insertEvent(json, event == null ? 0 : event.getPriority(), eid);
        if (ready.get()) scheduleSend(1000, -102);
    }

    /** A pending send due no later than delayMs is kept; otherwise this one replaces it. */
    public synchronized void scheduleSend(int delayMs, int reason) {
        ScheduledFuture<?> current = scheduledTask;
        if (current != null && !current.isDone()) {
            if (current.getDelay(TimeUnit.MILLISECONDS) <= delayMs) return;
            current.cancel(false);
        }
        scheduledTask = executor.schedule(new CallbackTask(this, reason, 0), delayMs, TimeUnit.MILLISECONDS);
        scheduledDelay = delayMs;
        scheduledReason = reason;
    }

    public void sendNow(int reason) {
        if (!isSending.compareAndSet(false, true)) return;
        boolean uploading = false;
        try {
            if (!Uploader.canUpload(context) || storeHolder == null) return;
            if (TextUtils.isEmpty(DeviceIdProvider.instance.getCachedId())) {
                deviceIdMissing = started = true;
                return;
            }
            List<ReportRecord> rows = ((EventStore) storeHolder.target).getRecentEvents();
            if (rows.isEmpty()) return;
            JsonArray array = new JsonArray();
            for (ReportRecord row : rows) {
                JsonElement payload = TrackingUtils.gson.fromJson(row.json, JsonElement.class);
                if (payload.isJsonArray()) array.addAll(payload.getAsJsonArray());
                else array.add(payload);
            }
            EventBatch batch = new EventBatch(rows);
            pendingBatch = batch;
            Uploader.upload(context, new TaggedValue(array, AdErrorFactory.getVersionCode(context)), new SendCallback(0, this, batch));
            uploading = true;
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (!uploading) isSending.set(false);
        }
    }

    /** Cancels the immediate sends of the batch's events and records each event as sent. */
    public void onBatchSent(EventBatch batch) {
        for (ReportRecord record : batch.records) {
            String eid = record.value;
            if (TextUtils.isEmpty(eid)) continue;
            Future<?> pending = pendingTasks.remove(eid);
            if (pending != null) pending.cancel(true);
            AnalyticsEvent event = stored.remove(eid);
            // A row stored by an earlier process: its event is known by the id's prefix.
            if (event == null && eid.startsWith("B3Pf83ay_")) event = new RegisterEvent();
            if (event == null && eid.startsWith("s8ok50n5")) event = new LaunchEvent();
            if (event == null && eid.startsWith("vlvTkbYO")) event = new InteractLaunchEvent();
            if (event != null) event.recordSent(true);
        }
    }
}
