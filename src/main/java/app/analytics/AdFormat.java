/*
 * Each constant carries an integer code. The three report methods each build a Gson JsonObject
 * holding that code and their own fields, then pass it to EventManager.instance.track with a null
 * event name. The three strings given to each constant reach the constructor but are not stored,
 * so only the code reaches any report.
 */
package app.analytics;

import java.util.UUID;

import com.google.gson.JsonObject;

import app.events.EventManager;

public enum AdFormat {

    Open("e77g", "zrk3", "cdo5", 5),
    Native("xvno", "gnwl", "c4dw", 3),
    Banner("glx9", "eeco", "h40e", 1),
    Rewarded("ms4u", "hxd0", "gbcu", 4),
    Compound("tbds", "mz5l", "lrvo", 7),
    Interstitial("qzv4", "pxw7", "uf37", 2),
    MidRectangle("d473", "ln1a", "ya3w", 8),
    IntersRewarded("tz14", "ek2b", "yufn", 6),
    Unknown("Unknown", "Unknown", "Unknown", 0);

    /**
     * Number written into every report; Unknown uses 0 and the other constants use 1 through 8,
     * each a different value.
     */
    public final int code;

    AdFormat(String show, String click, String reward, int code) {
        this.code = code;
    }

    /**
     * A fresh random UUID is added on each call, so two otherwise identical pingbacks still carry
     * different ids. adType and detail are added only when non-null. If building throws partway,
     * the partly filled object is still tracked.
     */
    public void reportPingBack(double value, int primary, int secondary, AdType adType, String detail) {
        JsonObject json = new JsonObject();
        try {
            json.addProperty("uiem", "pingBack");
            json.addProperty("x9wx", this.code);
            json.addProperty("qh6y", value);
            json.addProperty("omle", primary);
            json.addProperty("lglf", secondary);
            json.addProperty("tb5d", UUID.randomUUID().toString());
            if (null != adType) {
                json.addProperty("ns7b", adType.code);
            }
            if (null != detail) {
                json.addProperty("sc2x", detail);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventManager.instance.track((String) null, json, 0, false);
    }

    /**
     * Puts the format code under a different key than reportPingBack does. The message is added
     * without a null check.
     */
    public void reportShouldShow(int type, String message) {
        JsonObject json = new JsonObject();
        try {
            json.addProperty("uiem", "should_show");
            json.addProperty("adqu", code);
            json.addProperty("h86d", type);
            json.addProperty("sc2x", message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventManager.instance.track((String) null, json, 0, false);
    }

    /** The number of cached ads of this format when the scene asks to show one. */
    public void reportCache(int count, String scene) {
        // Uses the same keys as reportShouldShow, with the count in the type slot, so the two
        // reports differ only in their first property value.
        JsonObject json = new JsonObject();
        json.addProperty("uiem", "show_cache");
        json.addProperty("adqu", code);
        json.addProperty("h86d", count);
        json.addProperty("sc2x", scene);
        EventManager.instance.track((String) null, json, 0, false);
    }
}
