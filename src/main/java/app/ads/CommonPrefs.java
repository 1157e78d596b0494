/*
 * Sets up key-value storage. init opens a private SharedPreferences file, initializes MMKV and, on
 * the first run only, imports that file into the default MMKV, then sets a flag so later runs skip
 * the import. putFlag and putDouble write to mmkv, so init must run first; mmkv is null until
 * then.
 */
package app.ads;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class CommonPrefs {
    public static SharedPreferences prefs;
    private static final String FIRST_OLD_DATA = "FirstOldData";
    public static MMKV mmkv = null;

    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void init(Application application) {
        if (prefs == null) {
            synchronized (CommonPrefs.class) {
                // A null application or a failure leaves prefs null, so a later init tries again.
                if (prefs == null && application != null) {
                    try {
                        prefs = application.getSharedPreferences("matchmania_common", Context.MODE_PRIVATE);
                    } catch (Exception unused) {
                    }
                }
            }
        }
        // Runs on every call, even when prefs was already set; a null application fails here.
        MMKV.initialize(application);
        SharedPreferences sharedPreferences = application.getSharedPreferences("matchmania_common", Context.MODE_PRIVATE);
        MMKV defaultMmkv = MMKV.defaultMMKV();
        mmkv = defaultMmkv;
        // One-time migration of the old SharedPreferences data into MMKV
        if (!defaultMmkv.getBoolean(FIRST_OLD_DATA, false)) {
            mmkv.importFromSharedPreferences(sharedPreferences);
            if (!TextUtils.isEmpty(FIRST_OLD_DATA)) {
                mmkv.putBoolean(FIRST_OLD_DATA, true);
            }
        }
    }

    public static void putFlag(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        // Stores the int 1; null or empty keys are ignored.
        mmkv.putInt(str, 1);
    }

    public static void putDouble(String key, double value) {
        // Narrowed to float before conversion to text, so precision is lost: 1.23456789 is stored
        // as "1.2345679".
        String str = String.valueOf(Double.valueOf(value).floatValue());
        mmkv.putString(key, str);
    }
}
