/*
 * Forwards native session queries to a delegate held in an AtomicReference. While the delegate is
 * null, the queries answer EMPTY_SESSION, false and false. deferOpen logs the session id and
 * registers an OpenSessionTask with the lifecycle registry. The constructor also registers a
 * handler built with this proxy.
 */
package nativesession;

import android.util.Log;

import java.util.concurrent.atomic.AtomicReference;

import app.ads2.SessionMetadata;
import bundle.BundleFactory;
import deferred.OpenSessionTask;
import registry.ActivityLifecycleRegistry;

public final class NativeSessionProxy {
    public static final NativeSession EMPTY_SESSION = new NativeSession();
    /**
     * Starts null; every query reads it once, so each call sees one consistent delegate.
     */
    public final AtomicReference delegate = new AtomicReference<>(null);
    public final ActivityLifecycleRegistry registry;

    public NativeSessionProxy(ActivityLifecycleRegistry lifecycleRegistry) {
        this.registry = lifecycleRegistry;
        lifecycleRegistry.register(new net.pubnative.lite.sdk.db.a_2(this, 5));
    }

    public final NativeSession getSession(String sessionId) {
        NativeSessionProxy nativeSession = (NativeSessionProxy) delegate.get();
        return nativeSession == null ? EMPTY_SESSION : nativeSession.getSession(sessionId);
    }

    public final boolean isNativeReady() {
        NativeSessionProxy nativeSession = (NativeSessionProxy) delegate.get();
        return nativeSession != null && nativeSession.isNativeReady();
    }

    public final boolean isSessionReady(String sessionId) {
        NativeSessionProxy nativeSession = (NativeSessionProxy) delegate.get();
        return nativeSession != null && nativeSession.isSessionReady(sessionId);
    }

    public final void deferOpen(String sessionId, long time, SessionMetadata metadata) {
        String message = BundleFactory.join("Deferring native open session: ", sessionId);
        // Level 2 is Log.VERBOSE, so the message is written only when verbose logging is enabled
        // for that tag.
        if (Log.isLoggable("FirebaseCrashlytics", 2)) {
            Log.v("FirebaseCrashlytics", message, null);
        }
        OpenSessionTask task = new OpenSessionTask(sessionId, time, metadata);
        registry.register(task);
    }
}
