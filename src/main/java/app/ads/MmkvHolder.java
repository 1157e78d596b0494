/*
 * Lazily creates one named MMKV instance per process, using double-checked locking on a volatile
 * field. Before creating it, MMKV is initialized from the app context once; the atomic flag is
 * reset when initialization throws. With no context, initialization is skipped and the instance is
 * still requested.
 */
package app.ads;

import android.content.Context;

import com.tencent.mmkv.MMKV;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MmkvHolder {

    public static volatile MMKV instance;

    public static final AtomicBoolean initialized = new AtomicBoolean(false);

    public static MMKV get() {
        if (instance == null) {
            synchronized (MmkvHolder.class) {
                if (instance == null) {
                    AtomicBoolean atomicBoolean = initialized;
                    if (!atomicBoolean.get()) {
                        Context context = AdGlobals.INSTANCE.getAppContext();
                        // compareAndSet makes only one thread run the initialization, even if
                        // several pass the get() check.
                        if (context != null && atomicBoolean.compareAndSet(false, true)) {
                            try {
                                MMKV.initialize(context);
                            } catch (Throwable th) {
                                atomicBoolean.set(false);
                            }
                        }
                    }
                    instance = MMKV.mmkvWithID("wz_mmkv");
                }
            }
        }
        return instance;
    }
}
