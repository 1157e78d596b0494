package app.analytics;

import android.util.Log;

import app.events.EventManager;
import app.device.KeyValueStore;
import com.google.gson.JsonObject;
import session.SessionState;
import text.StringConcat;

/**
 * Records sub-session boundaries.
 * mode=0: ends the current sub-session and reports its duration
 * any other mode: starts a sub-session, reusing the session id when the gap is short
 */
public final class SessionEventTask implements Runnable {
	public final int mode;
	public final long startTime;    // wall-clock time of the event
	public final long currentTime;  // real time of the event
	public final long timeoutMs;

	public SessionEventTask(long startTime, long currentTime, long timeoutMs, int mode) {
		this.mode = mode;
		this.startTime = startTime;
		this.currentTime = currentTime;
		this.timeoutMs = timeoutMs;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0:
				execWriteEndSession(startTime, currentTime, timeoutMs);
				break;
			default:
				execStartSession(startTime, currentTime, timeoutMs);
				break;
		}
	}

	/**
	 * The sessionId parameter receives the wall-clock event time. It is replaced by the stored
	 * session id only when a sub-session start is known. Otherwise it serves as the fallback id.
	 */
	private static void execWriteEndSession(long sessionId, long currentTime, long timeoutMs) {
		EventManager sessionManager = EventManager.instance;
		// store current time as the end time
		KeyValueStore.putLong("MgZs8YXS", sessionId);
		// remember the real time at which the sub-session ended
		SessionState.subEndRealTime = currentTime;
		long lastSessionId = KeyValueStore.getLong("O24DPQgq", -1L);
		long lastStartTime = KeyValueStore.getLong("rdM2iFhV", -1L);
		long startTime = SessionState.subStartTime;
		// Cleared before the checks, so a second end with no start in between takes the fallback
		// branch.
		SessionState.subStartTime = -1L;
		long duration;
		if (-1L == lastSessionId || -1L == lastStartTime) {
			Log.d("sessionEvent", "    ##        sessionId = ERROR");
			startTime = -1L;
		} else if (-1L == startTime) {
			Log.d("sessionEvent", "    ##     SubStartTime = ERROR");
		}
		long totalDuration;
		if (startTime == -1L) {
			// no usable sub-session start: fall back to defaults
			duration = 1L;
			totalDuration = 1L;
			lastStartTime = sessionId + 1L;
		} else {
			// Clamped to at least 1 ms, so a zero or negative real-time difference still reports
			// 1. For example, start 5000 and current 4990 give 1.
			duration = Math.max(currentTime - startTime, 1L);
			long accumulated = KeyValueStore.getLong("K3NiyQKa", 0L);
			totalDuration = accumulated + duration;
			sessionId = lastSessionId;
		}
		// The running total is stored for the next end event. A new session id deletes it in
		// execStartSession.
		KeyValueStore.putLong("K3NiyQKa", totalDuration);
		// build and send end session event
		JsonObject endEvent = SessionState.buildSessionPayload(2, sessionId, totalDuration, lastStartTime, duration);
		sessionManager.send(null, endEvent, timeoutMs, false);
	}

	private static void execStartSession(long eventTime, long currentTime, long timeoutMs) {
		EventManager sessionManager = EventManager.instance;
		// check if previous session end time exists
		long previousSessionEnd = KeyValueStore.getLong("MgZs8YXS", -1L);
		Log.d("sessionEvent", " ");
		Log.d("sessionEvent", "+++++++++++++++++++++++++++++++++++++++++++++");
		Log.d("sessionEvent", "    --       subEndTime = " + previousSessionEnd);
		Log.d("sessionEvent", "    --       SubSessionEndRealTime = " + SessionState.subEndRealTime);
		long endTime;
		if (-1L != previousSessionEnd) {
			endTime = SessionState.subEndRealTime;
			// Prefers the real-time gap since the last end and uses the wall-clock gap when no end
			// real time is held. The abs keeps a backward clock step counted as a gap. For
			// example, end 10000 and current 70000 give 60000.
			long gapFromStart = Math.abs(-1L != endTime ? currentTime - endTime : eventTime - previousSessionEnd);
			StringBuilder sb = StringConcat.join(gapFromStart, "    ##         Duration = ", " : ");
			Log.d("sessionEvent", sb.append(eventTime - previousSessionEnd).toString());

			// if gap is small enough, keep the same session id (coalesce)
			if (gapFromStart <= 1800000L) {
				long existingId = KeyValueStore.getLong("O24DPQgq", -1L);
				if (-1L != existingId) {
					Log.d("sessionEvent", "        ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
					endTime = existingId;
				} else {
					long newId = eventTime;
					// A new session id restarts the accumulated duration from zero.
					KeyValueStore.delete("K3NiyQKa");
					KeyValueStore.putLong("O24DPQgq", newId);
					endTime = newId;
				}
			} else {
				long newId = eventTime;
				KeyValueStore.delete("K3NiyQKa");
				KeyValueStore.putLong("O24DPQgq", newId);
				endTime = newId;
			}
		} else {
			long newId = eventTime;
			KeyValueStore.delete("K3NiyQKa");
			KeyValueStore.putLong("O24DPQgq", newId);
			endTime = newId;
		}
		// Clears the end markers so a later start without an end issues a new session id.
		KeyValueStore.delete("MgZs8YXS");
		SessionState.subEndRealTime = -1L;
		SessionState.subStartTime = currentTime;
		// The stored start is the event time plus 1. For example, 1000 is stored as 1001.
		long startTime = eventTime + 1L;
		KeyValueStore.putLong("rdM2iFhV", startTime);
		// build and send start session event
		JsonObject startEvent = SessionState.buildSessionPayload(1, endTime, 0L, startTime, 0L);
		sessionManager.send(null, startEvent, timeoutMs, false);
	}
}
