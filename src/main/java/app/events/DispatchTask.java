package app.events;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;

import app.analytics.AnalyticsEvent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.inmobi.media.Ba;
import com.inmobi.media.Z_2;
import com.inmobi.media.ra;

import java.util.Iterator;

/**
 * mode selects the branch and how the untyped fields are cast, so each constructor and its branch
 * must agree.
 */
public final class DispatchTask implements Runnable {

    public final int mode;

    public final Object target;
    public final boolean flag;
    public final Object payload;
    public final Object extra;
    public final long time;

    public DispatchTask(EventManager em, boolean isSession, String event, JsonObject attributes, long timestamp) {
        // Mode 0 expects an EventManager target, a String payload and a JsonObject extra.
        mode = 0;

        target = em;
        flag = isSession;
        payload = event;
        extra = attributes;
        time = timestamp;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                String name = (String) payload;
                long timestampMills = time;
                EventManager em = (EventManager) target;
                String channel = (flag ? "ioa6" : "mmzc");
                JsonObject jsonObject = null;
                
                try {
                    jsonObject = new JsonObject();
                    jsonObject.addProperty("uiem", channel);
                    if (!TextUtils.isEmpty(name)) jsonObject.addProperty("qgsp", name);
                    JsonObject attributes = (JsonObject) extra;
                    if (attributes != null) {
                        java.util.Map<String, JsonElement> attributesMap = attributes.asMap();
                        for (Iterator<String> iterator = attributesMap.keySet().iterator(); iterator.hasNext();) {
                            String key = iterator.next();
                            // A caller's "timestamp" key is dropped so the one added below wins;
                            // empty keys and null values are skipped.
                            if (!TextUtils.isEmpty(key) && !"timestamp".equals(key)) {
                                JsonElement value = (JsonElement) attributesMap.get(key);
                                if (value != null) jsonObject.add(key, value);
                            }
                        }
                    }
                    AnalyticsEvent.addTimestamp(jsonObject, timestampMills);
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Any failure discards the whole event rather than queuing a partial object.
                    jsonObject = null;
                }
                if (jsonObject == null) return;

                em.addEvent(jsonObject, null);
                
                return;
            }

            case 1: {
                Ba ba = (Ba) payload;
                long delay = time;
                boolean isSignalReady = flag;
                ra signalinglistener = (ra) extra;
                Z_2.a((Z_2) target, ba, delay, isSignalReady, signalinglistener);
                
                return;
            }

            // Every mode other than 0 and 1 lands here and casts payload to Activity.
            default: {
                Activity activity = (Activity) payload;
                long timestamp = time;
                boolean isAppIsSessionPaused = flag;
                ra adSession = (ra) extra;
                Z_2.a((Z_2) target, activity, timestamp, isAppIsSessionPaused, adSession);
                
                return;
            }
        }
    }

    /**
     * The callback becomes payload; mode 1 casts it to Ba and other modes to Activity, so it must
     * match the mode passed.
     */
    public DispatchTask(Z_2 ag, KeyEvent.Callback callback, long delay, boolean isReady, ra signalinglistener, int mode) {
        this.mode = mode;

        target = ag;
        payload = callback;
        time = delay;
        flag = isReady;
        extra = signalinglistener;
    }
    
}
