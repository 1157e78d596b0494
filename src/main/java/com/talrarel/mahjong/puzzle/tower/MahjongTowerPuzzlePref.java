/*
 * Key-value settings store backed by MMKV. init copies the "MahjongTowerPuzzle_common"
 * SharedPreferences into the default MMKV instance once, guarded by the "FirstOldData" flag.
 * Getters read _kv on the calling thread, while setters queue their writes on one background
 * thread. Writes therefore apply in call order, but a read straight after a put can still see the
 * old value. Every getter and setter uses _kv, so init must run first.
 */
package com.talrarel.mahjong.puzzle.tower;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mmkv.MMKV;

import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MahjongTowerPuzzlePref {

    /**
     * Created lazily by getSharedPreferences under a class lock and then reused. It stays null if
     * the context was null or creation threw.
     */
    private static SharedPreferences _sp;
    private static Context _context;
    /**
     * One thread, so queued writes run in the order they were submitted.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Object lock = new Object();
    public static final String APP_COMMON_SP_NAME = "MahjongTowerPuzzle_common";
    public static final String KEY_AF_STATUS = "sdk_af_status";
    public static final String KEY_RECORD_AF_STATUS = "sdk_record_af_status";
    public static final String KEY_AF_SOURCE = "sdk_af_source";
    public static MMKV _kv = null;

    public MahjongTowerPuzzlePref() {
    }

    /**
     * Runs the editor's apply on the same writer thread, after any writes already queued.
     */
    public static void applyAsync(SharedPreferences.Editor editor) {
        executor.execute(editor::apply);
    }

    /**
     * Prefers the application context, so the static field does not hold on to the passed
     * component. A null argument returns null.
     */
    private static Context getAppContext(Context context) {
        if (context != null) {
            Context applicationContext = context.getApplicationContext();
            if (applicationContext != null) {
                return applicationContext;
            }
        }
        return context;
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        if (_sp == null) {
            synchronized (MahjongTowerPuzzlePref.class) {
                if (_sp == null && context != null) {
                    try {
                        _sp = context.getSharedPreferences(APP_COMMON_SP_NAME, Context.MODE_PRIVATE);
                    } catch (Exception ex) {
                    }
                }
            }
        }

        return _sp;
    }

    public static void init(Context context) {
        _context = getAppContext(context);
        getSharedPreferences(context);

        String rootDir = MMKV.initialize(context);
        SharedPreferences originPref = context.getSharedPreferences(APP_COMMON_SP_NAME, Context.MODE_PRIVATE);
        _kv = MMKV.defaultMMKV();
        // The import runs synchronously, but the flag is only queued, so it is written after init
        // may have returned.
        if (!getBoolean("FirstOldData", false)){
            Log.i("Unity","Import first old data!");
            _kv.importFromSharedPreferences(originPref);
            putBoolean("FirstOldData", true);
        }

        Log.i("Unity", "MMKV initialized, root: " + rootDir);
    }

    //################################################################################kv 基礎modify 不可通用

    public static boolean getBoolean(String key, boolean defValue) {
        return _kv.getBoolean(key, defValue);
    }

    /**
     * Null or empty keys are ignored here, and in every other setter except putString.
     */
    public static void putBoolean(final String key, final boolean value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        executor.execute(() -> _kv.putBoolean(key, value));
    }

    public static int getInt(String key, int defValue) {
        return _kv.getInt(key, defValue);
    }

    public static void putInt(final String key, final int value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        executor.execute(() -> _kv.putInt(key, value));
    }

    public static long getLong(String key, long defValue) {
        return _kv.getLong(key, defValue);
    }

    public static void putLong(final String key, final long value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        executor.execute(() -> _kv.putLong(key, value));
    }

    public static float getFloat(String key, float defValue) {
        return _kv.getFloat(key, defValue);
    }

    public static void putFloat(final String key, final float value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        executor.execute(() -> _kv.putFloat(key, value));
    }

    public static String getString(String key, String defValue) {
        return _kv.getString(key, defValue);
    }

    /**
     * A missing key reads as the empty string.
     */
    public static String getString(String key) {
        return _kv.getString(key, "");
    }

    /**
     * There is no key check here, so the key goes to MMKV as given.
     */
    public static void putString(final String key, final String value) {
        executor.execute(() -> _kv.putString(key, value));
    }

    public static Set<String> getStringSet(String key, Set<String> defValue) {
        return _kv.getStringSet(key, defValue);
    }

    public static void putStringSet(String key, Set<String> value) {
        if (TextUtils.isEmpty(key)) return;
        executor.execute(() -> _kv.putStringSet(key, value));
    }

    public static void removeKey(final String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        // Removal is queued behind any put for the same key, so the key ends up removed.
        executor.execute(() -> _kv.removeValueForKey(key));
    }

    /**
     * Reads at once, so a put still waiting in the queue is not yet visible.
     */
    public static boolean contains(String key) {
        return _kv.containsKey(key);
    }
}
