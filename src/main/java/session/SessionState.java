package session;

import com.google.gson.JsonObject;

/** Sub-session boundaries in elapsed real time (-1 while unknown) and the session payloads. */
public final class SessionState {
    public static volatile long subStartTime = -1L;
    public static volatile long subEndRealTime = -1L;

    private SessionState() {
    }

    /** type 1 = session start, 2 = session end. */
    public static JsonObject buildSessionPayload(int type, long sessionId, long totalDuration, long startTime, long duration) {
        JsonObject payload = new JsonObject();
        payload.addProperty("uiem", type == 1 ? "session_start" : "session_end");
        payload.addProperty("session_id", sessionId);
        payload.addProperty("total_duration", totalDuration);
        payload.addProperty("start_time", startTime);
        payload.addProperty("duration", duration);
        return payload;
    }
}
