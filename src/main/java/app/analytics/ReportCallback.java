/*
 * Result callback handed to DeviceIdProvider.requestDeviceId, with kind choosing the behavior.
 * Kind 0 treats owner as a Reporter: it restarts EventManager if it was started, then tracks
 * AppsFlyer sign-up and retention. Any other kind treats owner as a Context: it sets the returned
 * value as the AppsFlyer customer id, logs a session, marks the SDK as started and, when events
 * are enabled, logs a start event.
 */
package app.analytics;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import app.device.ResultCallback;
import app.events.EventManager;

public final class ReportCallback implements ResultCallback {

    public final Object owner;
    public final int kind;

    public ReportCallback(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onResult(String value) {
        switch (kind) {
            // The returned value is ignored in this branch.
            case 0 -> {
                Reporter reporter = (Reporter) owner;
                EventManager instance = EventManager.instance;
                Context context = reporter.appContext;
                // started is cleared before start runs, so a restart happens only while the flag
                // was true.
                if (instance.started) {
                    instance.started = false;
                    instance.start(context, 0, -109);
                }
                AppsFlyerManager.trackSignUpAndRetention(reporter.appContext);
            }
            default -> {
                // owner must be a Context here, or the cast throws ClassCastException.
                Context ctx = (Context) owner;
                AppsFlyerLib.getInstance().setCustomerIdAndLogSession(value, ctx);
                if (!AppsFlyerManager.sdkStarted) {
                    AppsFlyerManager.sdkStarted = true;
                }
                AppsFlyerManager.trackSignUpAndRetention(ctx);
                if (AppsFlyerManager.eventsEnabled) {
                    AppsFlyerManager.logStartEvent("start-wait-set", null);
                }
            }
        }
    }
}
