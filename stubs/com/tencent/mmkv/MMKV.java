// Stand-in for com.tencent.mmkv.MMKV (Tencent MMKV 1.3.9). The real library is served only as
// native code that cannot load on a JVM. This is an in-memory store per id that persists each
// store to a file under the root folder that initialize returns. Only the members the app calls.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MMKV implements SharedPreferences, SharedPreferences.Editor {
    private static final Map<String, MMKV> instances = new HashMap<>();
    private static String rootDir;

    private final File file;
    private final HashMap<String, Object> values;

    @SuppressWarnings("unchecked")
    private MMKV(File file) {
        this.file = file;
        HashMap<String, Object> loaded = new HashMap<>();
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                loaded = (HashMap<String, Object>) in.readObject();
            } catch (Exception ignored) {
            }
        }
        values = loaded;
    }

    public static synchronized String initialize(Context context) {
        String root = context.getFilesDir().getAbsolutePath() + "/mmkv";
        if (!root.equals(rootDir)) {
            instances.clear();
            rootDir = root;
        }
        new File(root).mkdirs();
        return root;
    }

    public static MMKV defaultMMKV() {
        return mmkvWithID("mmkv.default");
    }

    public static synchronized MMKV mmkvWithID(String mmapID) {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        MMKV kv = instances.get(mmapID);
        if (kv == null) {
            kv = new MMKV(new File(rootDir, mmapID));
            instances.put(mmapID, kv);
        }
        return kv;
    }

    private synchronized Object get(String key) {
        return values.get(key);
    }

    private synchronized boolean set(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        // Each write re-serializes the whole map into the store's file with Java serialization,
        // where MMKV appends to a memory-mapped file; a failed write returns false, but the change
        // stays in memory.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(values);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private <T> T read(String key, Class<T> type, T defValue) {
        Object v = get(key);
        return type.isInstance(v) ? type.cast(v) : defValue;
    }

    public boolean encode(String key, boolean value) { return set(key, value); }
    public boolean encode(String key, int value) { return set(key, value); }
    public boolean encode(String key, long value) { return set(key, value); }
    public boolean encode(String key, float value) { return set(key, value); }
    public boolean encode(String key, String value) { return set(key, value); }
    public boolean encode(String key, Set<String> value) { return set(key, value == null ? null : new HashSet<>(value)); }

    public boolean decodeBool(String key, boolean defValue) { return read(key, Boolean.class, defValue); }
    public int decodeInt(String key, int defValue) { return read(key, Integer.class, defValue); }
    public long decodeLong(String key, long defValue) { return read(key, Long.class, defValue); }
    public float decodeFloat(String key, float defValue) { return read(key, Float.class, defValue); }
    public String decodeString(String key, String defValue) { return read(key, String.class, defValue); }

    @SuppressWarnings("unchecked")
    public Set<String> decodeStringSet(String key, Set<String> defValue) {
        Object v = get(key);
        return v instanceof Set ? new HashSet<>((Set<String>) v) : defValue;
    }

    public void removeValueForKey(String key) { set(key, null); }

    public synchronized boolean containsKey(String key) { return values.containsKey(key); }

    /** Copies every entry of the given preferences into this store; returns the count. */
    @SuppressWarnings("unchecked")
    public int importFromSharedPreferences(SharedPreferences preferences) {
        Map<String, ?> all = preferences.getAll();
        if (all == null) return 0;
        for (Map.Entry<String, ?> e : all.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Set) v = new HashSet<>((Set<String>) v);
            set(e.getKey(), v);
        }
        return all.size();
    }

    // SharedPreferences
    @Override public synchronized Map<String, ?> getAll() { return new HashMap<>(values); }
    @Override public String getString(String key, String defValue) { return decodeString(key, defValue); }
    @Override public Set<String> getStringSet(String key, Set<String> defValues) { return decodeStringSet(key, defValues); }
    @Override public int getInt(String key, int defValue) { return decodeInt(key, defValue); }
    @Override public long getLong(String key, long defValue) { return decodeLong(key, defValue); }
    @Override public float getFloat(String key, float defValue) { return decodeFloat(key, defValue); }
    @Override public boolean getBoolean(String key, boolean defValue) { return decodeBool(key, defValue); }
    @Override public boolean contains(String key) { return containsKey(key); }
    @Override public Editor edit() { return this; }
    /**
     * Listeners are ignored here in both methods, while MMKV throws UnsupportedOperationException
     * when one is registered or unregistered.
     */
    @Override public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) { }
    @Override public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) { }

    // SharedPreferences.Editor: every write is applied at once.
    @Override public Editor putString(String key, String value) { encode(key, value); return this; }
    @Override public Editor putStringSet(String key, Set<String> values) { encode(key, values); return this; }
    @Override public Editor putInt(String key, int value) { encode(key, value); return this; }
    @Override public Editor putLong(String key, long value) { encode(key, value); return this; }
    @Override public Editor putFloat(String key, float value) { encode(key, value); return this; }
    @Override public Editor putBoolean(String key, boolean value) { encode(key, value); return this; }
    @Override public Editor remove(String key) { removeValueForKey(key); return this; }
    @Override public synchronized Editor clear() { values.clear(); set("", null); return this; }
    @Override public boolean commit() { return true; }
    /**
     * There is nothing left to flush because each put has already written the file; MMKV's apply
     * starts an asynchronous sync instead.
     */
    @Override public void apply() { }
}
