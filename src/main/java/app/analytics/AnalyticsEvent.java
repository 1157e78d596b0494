/*
 * Defines the contract for a reportable analytics event: a due check, a JSON payload builder, an
 * id, a send-result callback, a priority and a persistence flag.
 */
package app.analytics;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArraySet;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public abstract class AnalyticsEvent {
	public static final CopyOnWriteArraySet registeredEvents;
	public JsonElement cachedPayload;

	public abstract boolean isDue();

	public abstract JsonElement buildPayload(Context context);

	public abstract String getEventId();

	public abstract void recordSent(boolean success);

	public abstract int getPriority();

	public abstract boolean isPersistent();

	static {
		registeredEvents = new CopyOnWriteArraySet<>();
	}

	/**
	 * Stamps a payload with the id returned by TrackingUtils.randomId under a fixed key, followed
	 * by the given time.
	 */
	public static void addTimestamp(JsonObject obj, long time) {
		String uuid = TrackingUtils.randomId();
		obj.addProperty("s82r", uuid);
		obj.addProperty("timestamp", time);
	}
}
