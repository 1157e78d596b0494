package listener;

import android.content.Context;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import app.analytics.AppsFlyerManager;

/** Hears the AppsFlyer start request; an error is reported as an af_start "error" event. */
public final class StartRequestListener implements AppsFlyerRequestListener {
    public final Context context;
    public final int mode;

    public StartRequestListener(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError(int code, String message) {
        AppsFlyerManager.logStartEvent("error", code + ":" + message);
    }
}
