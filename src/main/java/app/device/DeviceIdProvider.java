/*
 * Hands out a device identifier through callbacks while letting only one lookup run at a time.
 * requestDeviceId queues the caller's callback and initializes KeyValueStore. If the caller wins
 * the fetching flag, it either delivers a valid saved ID at once through notifyCallbacks or
 * submits a ConfigTask to TaskExecutor, passing this provider and the application context.
 * Requests that arrive while the flag is set wait in the queue until notifyCallbacks drains it and
 * clears the flag.
 */
package app.device;

import config.ConfigTask;
import app.common.AdErrorFactory;

import android.content.Context;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DeviceIdProvider {
    public static final DeviceIdProvider instance = new DeviceIdProvider();
    /**
     * Volatile, so a value written by one thread is seen by getCachedId on another thread without
     * locking.
     */
    public volatile String cachedId = null;

    public final AtomicBoolean fetching = new AtomicBoolean(false);
    /**
     * Also the lock for adding and draining, so an addition never interleaves with a drain.
     */
    public final LinkedList<ResultCallback> pendingCallbacks = new LinkedList<>();

    /**
     * The queue is drained under its lock, and an exception from one callback does not stop the
     * rest. The fetching flag is cleared under the same lock once the queue is empty, so a request
     * that queues after the drain starts a new fetch.
     */
    public final void notifyCallbacks(final String deviceId) {
        synchronized (pendingCallbacks) {
            while (pendingCallbacks.size() > 0) {
                try {
                    final ResultCallback callback = pendingCallbacks.poll();
                    if (callback != null) {
                        callback.onResult(deviceId);
                    }
                } catch (Exception e) {
                }
            }
            fetching.set(false);
        }
    }

    /**
     * Valid means non-empty with at least one character other than '0', '1' or '-'. For example,
     * "0000-1111" and null give false, while "00a1" gives true on reaching 'a'.
     */
    public static boolean isValidId(final String id) {
        if (!TextUtils.isEmpty(id)) {
            for (int i = 0, len = id.length(); i < len; ++i) {
                switch (id.charAt(i)) {
                    case '0':
                    case '1':
                    case '-':
                        continue;
                    default:
                        return true;
                }
            }
        }
        return false;
    }

    public final String getCachedId() {
        final String id = cachedId;
        if (TextUtils.isEmpty(id)) {
            final String savedId = KeyValueStore.getString("a7z4Zw7v", "");
            if (!isValidId(savedId)) {
                return null;
            }
            // Only a valid saved value is cached; an invalid one yields null and is read again
            // from the store on the next call.
            cachedId = savedId;
            return savedId;
        }
        return id;
    }

    public final void requestDeviceId(Context context, ResultCallback callback) {
        if (callback != null) {
            synchronized (pendingCallbacks) {
                // Duplicates are detected with equals, so a callback registered twice is called
                // only once.
                if (!pendingCallbacks.contains(callback)) {
                    pendingCallbacks.add(callback);
                }
            }
        }

        final Context appContext = AdErrorFactory.getAppContext(context);
        KeyValueStore.init(appContext);
        // Only the caller that flips the flag from false to true starts a lookup; concurrent
        // callers rely on their queued callback.
        if (fetching.compareAndSet(false, true)) {
            String deviceId = KeyValueStore.getString("a7z4Zw7v", "");
            if (!isValidId(deviceId)) {
                deviceId = null;
            }
            if (deviceId != null) {
                notifyCallbacks(deviceId);
            } else {
                TaskExecutor.submit(new ConfigTask(3, this, appContext));
            }
        }
    }
}
