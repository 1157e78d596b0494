/*
 * Reports an interact_launch entry when four hours have passed since the last success or
 * TrackingUtils.isSameDay says the day differs. When the day differs, a launch entry is bundled
 * into the same JSON array. isDue sets needsLaunch, which buildPayload reads, so isDue must run
 * first. recordSent stores this event's send time and, once a launch event exists, also the
 * send-time key that LaunchEvent.isDue reads.
 */
package app.analytics;

import android.content.Context;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.device.KeyValueStore;
import app.device.TimeProvider;
import logging.ErrorLog;

public final class InteractLaunchEvent extends AnalyticsEvent {
	public static final int FLAGS;
	public String cachedId;
	public boolean needsLaunch;
	public LaunchEvent launchEvent;

	static {
		FLAGS = 0;
	}

	@Override
	public final boolean isDue() {
		long now = System.currentTimeMillis();
		long lastTime = KeyValueStore.getLong("IXlFA1oI", 0L);
		long diff = Math.abs(now - lastTime);
		boolean sameDay = TrackingUtils.isSameDay(now, lastTime);
		// 14400000 ms is four hours; e.g. a last send five hours earlier on the same day returns
		// true with needsLaunch false.
		if (diff >= 14400000L) {
			needsLaunch = !sameDay;
			return true;
		}
		if (!sameDay) {
			needsLaunch = true;
			return true;
		}
		return false;
	}

	@Override
	public final JsonElement buildPayload(Context context) {
		JsonArray arr = new JsonArray();
		try {
			JsonObject obj = new JsonObject();
			obj.addProperty("uiem", "interact_launch");
			addTimestamp(obj, TimeProvider.now());
			arr.add(obj);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		if (needsLaunch) {
			try {
				// Built once per instance and reused by later payloads.
				if (launchEvent == null) {
					LaunchEvent le = null;
					if (!Reporter.reportingDisabled) {
						le = new LaunchEvent();
						le.needsResend = false;
					}
					launchEvent = le;
				}
				LaunchEvent ev = launchEvent;
				arr.add(ev.buildPayload(context));
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return arr;
	}

	@Override
	public final String getEventId() {
		if (cachedId == null) {
			// The id is this event's prefix plus a day key computed in a fixed GMT-5 zone. It is
			// cached on the first call, so an instance keeps its id across midnight.
			StringBuilder keyBuf = ErrorLog.buildPrefix("vlvTkbYO");
			long ts = TimeProvider.now();
			Random rnd = TrackingUtils.random;
			Calendar cal = Calendar.getInstance();
			Settings settings = Settings.getInstance();
			TimeZone tz;
			String tzId = "GMT-5";
			// The zone is stored on the shared Settings instance only when none is set yet, so an
			// existing zone there wins.
			if (settings.timeZone == null) {
				if (!TextUtils.isEmpty(tzId)) {
					try {
						tz = TimeZone.getTimeZone(tzId);
					} catch (Throwable t) {
						tz = null;
					}
				} else {
					tz = null;
				}
				settings.timeZone = tz;
			}
			tz = settings.timeZone;
			cal.setTimeZone(tz);
			String dayKey = String.valueOf(TrackingUtils.dayKey(cal, ts));
			StringBuilder appended = keyBuf.append(dayKey);
			cachedId = appended.toString();
		}
		return cachedId;
	}

	@Override
	public final void recordSent(boolean success) {
		if (success) {
			long now = System.currentTimeMillis();
			KeyValueStore.putLong("IXlFA1oI", now);
			// Also records the launch send time, keeping LaunchEvent.isDue from firing again soon
			// after the bundled launch entry.
			if (launchEvent != null) {
				KeyValueStore.putLong("gTiDGI1B", System.currentTimeMillis());
			}
		}
	}

	@Override
	public final int getPriority() {
		return 950;
	}

	@Override
	public final boolean isPersistent() {
		return false;
	}
}
