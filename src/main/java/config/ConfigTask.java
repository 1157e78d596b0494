/*
 * Runs one of two setup jobs, chosen by mode, on whatever thread executes it. Mode 1 builds an
 * EventStore backed by a SQLite helper, wraps it in a MultiAdapter as the manager's store holder
 * and starts the manager. Every other mode treats target as a DeviceIdProvider and makes a random
 * UUID its device id.
 */
package config;

import android.content.Context;

import java.util.UUID;

import app.adapter.MultiAdapter;
import app.device.DeviceIdProvider;
import app.device.KeyValueStore;
import app.events.EventDbHelper;
import app.events.EventManager;
import app.events.EventStore;

/**
 * mode 1 (EventManager): builds the event store and starts the event manager. mode 3
 * (DeviceIdProvider): obtains a device id, stores it and answers the waiting callbacks.
 */
public final class ConfigTask implements Runnable {
    public final int mode;
    public final Object target;
    public final Context context;

    public ConfigTask(int mode, Object target, Context context) {
        this.mode = mode;
        this.target = target;
        this.context = context;
    }

    @Override
    public void run() {
        if (mode == 1) {
            EventManager em = (EventManager) target;
            EventStore store = new EventStore();
            store.context = context;
            store.dbHelper = new EventDbHelper(context, "wz_events.db", null, 1);
            // The store holder is assigned before start is called on the manager.
            em.storeHolder = new MultiAdapter(store, 0);
            em.start(context, 1000, -101);
        } else {
            DeviceIdProvider provider = (DeviceIdProvider) target;
            String id = UUID.randomUUID().toString();
            // The new id is persisted, then cached, and only then handed to the waiting callbacks,
            // which all receive the same value.
            KeyValueStore.putString("a7z4Zw7v", id);
            provider.cachedId = id;
            provider.notifyCallbacks(id);
        }
    }
}
