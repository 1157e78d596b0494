package logging;

import com.google.gson.JsonObject;

import app.events.EventManager;

/** Sends one coded event ("uiem" = code, "bhei" = value) through the event pipeline. */
public final class EventLogger {
    private EventLogger() {
    }

    public static void logEvent(String code, String value, boolean flag) {
        JsonObject json = new JsonObject();
        json.addProperty("uiem", code);
        json.addProperty("bhei", value);
        EventManager.instance.track(null, json, 0, flag);
    }
}
