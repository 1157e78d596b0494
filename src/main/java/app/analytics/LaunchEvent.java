/*
 * Reports a launch entry when three hours have passed since the last successful send, or when
 * TrackingUtils.isSameDay says the day differs. Its id combines a prefix with a day key in a fixed
 * GMT-5 zone and is cached per instance.
 */
package app.analytics;

import android.content.Context;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.device.KeyValueStore;
import app.device.TimeProvider;
import logging.ErrorLog;

public final class LaunchEvent extends AnalyticsEvent {
	public static final int FLAGS;
	public boolean needsResend;
	public String cachedId;

	static {
		FLAGS = 0;
	}

	@Override
	public final boolean isDue() {
		long now = System.currentTimeMillis();
		long lastTime = KeyValueStore.getLong("gTiDGI1B", 0L);
		// 10800000 ms is three hours; an event never sent (stored time 0) is due through this
		// branch.
		boolean exceedsInterval = Math.abs(now - lastTime) >= 10800000L;
		if (exceedsInterval) {
			return true;
		}
		boolean sameDay = TrackingUtils.isSameDay(now, lastTime);
		if (sameDay) {
			return false;
		}
		// needsResend, returned by isPersistent, is set only when an earlier send exists and the
		// day changed within three hours, e.g. a send at 23:00 and a check at 00:30.
		if (lastTime != 0L) {
			needsResend = true;
		}
		return true;
	}

	@Override
	public final JsonElement buildPayload(Context context) {
		JsonObject obj = new JsonObject();
		obj.addProperty("uiem", "launch");
		long now = TimeProvider.now();
		addTimestamp(obj, now);
		return obj;
	}

	@Override
	public final String getEventId() {
		if (cachedId == null) {
			StringBuilder sb = ErrorLog.buildPrefix("s8ok50n5");
			long now = TimeProvider.now();
			Random rnd = TrackingUtils.random;
			Calendar calendar = Calendar.getInstance();
			Settings settings = Settings.getInstance();
			TimeZone tz = null;
			if (settings.timeZone == null) {
				String tzId = "GMT-5";
				if (!TextUtils.isEmpty(tzId)) {
					try {
						tz = TimeZone.getTimeZone(tzId);
					} catch (Throwable t) {
						tz = null;
					}
				}
				settings.timeZone = tz;
			}
			tz = settings.timeZone;
			calendar.setTimeZone(tz);
			String day = String.valueOf(TrackingUtils.dayKey(calendar, now));
			sb.append(day);
			cachedId = sb.toString();
		}
		return cachedId;
	}

	@Override
	public final void recordSent(boolean success) {
		if (success) {
			long now = System.currentTimeMillis();
			KeyValueStore.putLong("gTiDGI1B", now);
		}
	}

	@Override
	public final int getPriority() {
		return 980;
	}

	@Override
	public final boolean isPersistent() {
		return needsResend;
	}
}
