package app.events;

import json.codec.TaggedValue;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.Random;
import java.util.concurrent.Future;

import app.analytics.AnalyticsEvent;
import app.analytics.Settings;
import app.analytics.TrackingUtils;
import app.common.AdErrorFactory;
import app.device.DeviceIdProvider;
import app.upload.Uploader;

/**
 * Uploads one AnalyticsEvent; sender is built once and reused when the task runs again.
 */
public final class SendTask implements Runnable {

    public TaggedValue sender;

    public final EventManager owner;
    public final AnalyticsEvent source;
    public Future pending;
    public final String key;
    public int attempts;

    public SendTask(EventManager manager, AnalyticsEvent event) {
        this.owner = manager;
        this.source = event;
        this.key = event.getEventId();
        this.attempts = 0;
    }

    @Override
    public final void run() {
        EventManager manager = owner;

        // Nothing is built or sent while uploads are not allowed or no device id is cached;
        // deviceIdMissing records the latter on EventManager.
        if (!Uploader.canUpload(manager.context)) return;

        Random random = TrackingUtils.random;
        boolean deviceIdMissing = TextUtils.isEmpty(DeviceIdProvider.instance.getCachedId());
        manager.deviceIdMissing = deviceIdMissing;
        if (deviceIdMissing) return;

        if (sender == null) {
            Context context = manager.context;
            AnalyticsEvent event = source;

            // Cached on the event so a rerun does not rebuild the payload.
            if (event.cachedPayload == null) event.cachedPayload = event.buildPayload(context);
            JsonElement payload = event.cachedPayload;

            JsonArray payloadArray;
            // Non-array payloads go into a new JsonArray, so the sender always receives an array.
            if (payload instanceof JsonArray) {
                payloadArray = (JsonArray) payload;
            } else {
                payloadArray = new JsonArray(0);

                try {
                    payloadArray.add(payload);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
            Settings.getInstance();
            sender = new TaggedValue(payloadArray, AdErrorFactory.getVersionCode(manager.context));
        }

        // A cancelled future stops the upload, but sender stays built for any later run.
        if (pending != null && pending.isCancelled()) return;

        Uploader.upload(manager.context, sender, new SendCallback(1, this, this));
    }
    
}
