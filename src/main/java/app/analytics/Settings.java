/*
 * Lazily created, process-wide holder for the game callback, the ParamBundle, a validity flag and
 * the time zone used for day comparisons. It also keeps a start time and a set of activity class
 * names that are excluded from foreground tracking. Reporter.init uses saveValue and showToast to
 * validate params.
 */
package app.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.TimeZone;

import app.device.KeyValueStore;
import params.ParamBundle;
import collection.PendingSet;
import com.talrarel.mahjong.puzzle.tower.GameListener;

public final class Settings {

    public GameListener gameCallback;

    public boolean valid;
    public final ParamBundle params = new ParamBundle();

    /**
     * A fixed GMT-5 offset that TrackingUtils.isSameDay uses, so day boundaries fall at 05:00 UTC
     * whatever the device's zone.
     */
    public TimeZone timeZone = TimeZone.getTimeZone("GMT-5");

    public static Settings instance;
    public final boolean enabled = true;
    public long startTime = 0;

    public final PendingSet pendingMap = new PendingSet(0);

    public static Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }


    /**
     * Shows nothing until Reporter.init sets appContext. When a toast is shown, the message is
     * also printed as an exception stack trace. Any failure, such as showing from a thread without
     * a looper, is swallowed.
     */
    public static void showToast(String message) {
        try {
            Context context = Reporter.INSTANCE.appContext;
            if (null != context) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                (new IllegalArgumentException(message)).printStackTrace();
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * A null or empty value is not stored and marks the settings invalid; otherwise it is saved
     * under key.
     */
    public void saveValue(String key, String value) {
        if (TextUtils.isEmpty(value)) {
            showToast(key.concat("value is empty"));
            valid = false;
        } else {
            KeyValueStore.putString(key, value);
        }
    }
}
