/*
 * Sends a one-time register entry together with the install entry, and stays due until a
 * successful send stores its time in KeyValueStore.
 */
package app.analytics;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.device.KeyValueStore;
import app.device.TimeProvider;

public final class RegisterEvent extends AnalyticsEvent {
	public static volatile boolean registered;

	/**
	 * A true result is cached in the static flag; a false one is rechecked against the store on
	 * each call.
	 */
	public static boolean isRegistered() {
		if (registered) {
			return true;
		}
		long regTime = KeyValueStore.getLong("c9gwQmGR", 0L);
		boolean result = regTime > 0L;
		registered = result;
		return result;
	}

	@Override
	public final boolean isDue() {
		boolean isReg = isRegistered();
		return !isReg;
	}

	@Override
	public final JsonElement buildPayload(Context context) {
		JsonArray arr = new JsonArray();
		try {
			JsonObject registerObj = new JsonObject();
			registerObj.addProperty("uiem", "register");
			registerObj.addProperty("j2al", -1);
			long ts = TimeProvider.now();
			addTimestamp(registerObj, ts);
			arr.add(registerObj);
			JsonObject installObj = InstallEvent.buildInstallPayload(context);
			arr.add(installObj);
		} catch (Throwable t) {
		}
		return arr;
	}

	@Override
	public final String getEventId() {
		return "B3Pf83ay_";
	}

	@Override
	public final void recordSent(boolean success) {
		if (success) {
			long now = System.currentTimeMillis();
			KeyValueStore.putLong("c9gwQmGR", now);
		}
	}

	@Override
	public final int getPriority() {
		// The highest priority among these events (1000, against 980 for launch and 950 for
		// interact_launch).
		return 1000;
	}

	@Override
	public final boolean isPersistent() {
		return false;
	}
}
