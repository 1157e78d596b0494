package app.device;

import app.common.AdErrorFactory;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 键值对存储
 */
public abstract class KeyValueStore {
    public final static AtomicBoolean initialized = new AtomicBoolean(false);
    public static Context appContext = null;

    /**
     * 初始化操作
     *
     * @param context 任意上下文
     */
    public static synchronized void init(final Context context) {
        // Only the first caller runs the setup, holding the lock that getStore opens the store under.
        // If the call below throws, initialized is reset so a later call can retry; appContext
        // keeps the value set here.
        if (initialized.compareAndSet(false, true)) {
            appContext = AdErrorFactory.getAppContext(context);
            try {
                MMKV.initialize(appContext);
            } catch (Throwable error) {
                initialized.set(false);
            }
        }
    }

    public volatile static MMKV store;

    /**
     * 获取Store
     */
    public static MMKV getStore() {
        // Double-checked lazy creation. The volatile field lets other threads see the finished
        // instance. If setup has not succeeded, it is retried with the last saved appContext,
        // which is null if init was never called.
        if (store == null) {
            synchronized (KeyValueStore.class) {
                if (store == null) {
                    if (!initialized.get()) {
                        init(appContext);
                    }
                    store = MMKV.mmkvWithID("HGuAYoGF");
                }
            }
        }
        return store;
    }

    /**
     * 保存[int]类型键值
     *
     * @param key   键
     * @param value 值
     */
    public static void putInt(final String key, final int value) {
        // The same rule applies to every write here: a null or empty key is ignored, and any
        // Throwable from the store is swallowed, so a failed write is silent.
        if (!TextUtils.isEmpty(key)) {
            try {
                getStore().encode(key, value);
            } catch (final Throwable error) {

            }
        }
    }

    /**
     * 保存[long]类型键值
     *
     * @param key   键
     * @param value 值
     */
    public static void putLong(final String key, final long value) {
        if (!TextUtils.isEmpty(key)) {
            try {
                getStore().encode(key, value);
            } catch (final Throwable error) {

            }
        }
    }

    /**
     * 保存[String]类型键值
     *
     * @param key   键
     * @param value 值
     */
    public static void putString(final String key, final String value) {
        if (!TextUtils.isEmpty(key)) {
            try {
                getStore().encode(key, value);
            } catch (final Throwable error) {

            }
        }
    }

    /**
     * 删除键值对
     *
     * @param key 键
     */
    public static void remove(final String key) {
        if (!TextUtils.isEmpty(key)) {
            try {
                getStore().remove(key);
            } catch (final Throwable error) {

            }
        }
    }

    /**
     * 保存标记: 键存在即表示已完成
     *
     * @param key 键
     */
    public static void save(final String key) {
        putInt(key, 1);
    }

    /**
     * 删除键值对
     *
     * @param key 键
     */
    public static void delete(final String key) {
        if (!TextUtils.isEmpty(key)) {
            try {
                getStore().removeValueForKey(key);
            } catch (final Throwable error) {

            }
        }
    }

    /**
     * 键值对是否存在
     *
     * @param key 键
     */
    public static boolean contains(final String key) {
        if (!TextUtils.isEmpty(key)) {
            try {
                // False on an empty key or on any error, so an error looks the same as an absent
                // key.
                return getStore().containsKey(key);
            } catch (final Throwable error) {

            }
        }
        return false;
    }

    /**
     * 根据键获取数值
     *
     * @param key          键
     * @param defaultValue 默认值
     */
    public static int getInt(final String key, final int defaultValue) {
        // Each getter returns defaultValue for an empty key or on any error.
        if (!TextUtils.isEmpty(key)) {
            try {
                return getStore().decodeInt(key, defaultValue);
            } catch (final Throwable error) {

            }
        }
        return defaultValue;
    }

    /**
     * 根据键获取数值
     *
     * @param key          键
     * @param defaultValue 默认值
     */
    public static long getLong(final String key, final long defaultValue) {
        if (!TextUtils.isEmpty(key)) {
            try {
                return getStore().decodeLong(key, defaultValue);
            } catch (final Throwable error) {

            }
        }
        return defaultValue;
    }

    /**
     * 根据键获取数值
     *
     * @param key          键
     * @param defaultValue 默认值
     */
    public static String getString(final String key, final String defaultValue) {
        if (!TextUtils.isEmpty(key)) {
            try {
                return getStore().decodeString(key, defaultValue);
            } catch (final Throwable error) {

            }
        }
        return defaultValue;
    }
}
