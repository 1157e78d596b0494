// Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk), an attribution service that can't
// be reached from here. It records what it is given, returns a UID, and calls back the listeners it
// was handed when a test or the start command asks (deliverConversion*, deliverStart*).
package com.appsflyer;

import android.content.Context;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public String devKey;
    public String customerUserId;
    public boolean waitForCustomerUserId;
    public int starts;
    public int sessionsLogged;
    public AppsFlyerConversionListener conversionListener;
    public AppsFlyerRequestListener requestListener;
    /** Logged events as "name" followed by their values. */
    public final List<String> events = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setDebugLog(boolean debug) {
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        return this;
    }

    public void waitForCustomerUserId(boolean wait) {
        waitForCustomerUserId = wait;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void start(Context context, String key, AppsFlyerRequestListener listener) {
        starts++;
        requestListener = listener;
    }

    public void setCustomerIdAndLogSession(String id, Context context) {
        customerUserId = id;
        sessionsLogged++;
    }

    public String getAppsFlyerUID(Context context) {
        return "1700000000000-1234567890123456789";
    }

    public synchronized void logEvent(Context context, String name, Map<String, Object> values) {
        events.add(name + " " + values);
    }

    public synchronized List<String> eventNames() {
        List<String> names = new ArrayList<>();
        for (String e : events) names.add(e.split(" ", 2)[0]);
        return names;
    }

    public void deliverConversionSuccess(Map<String, Object> data) {
        conversionListener.onConversionDataSuccess(data);
    }

    public void deliverConversionFailure(String error) {
        conversionListener.onConversionDataFail(error);
    }

    public void deliverStartError(int code, String message) {
        requestListener.onError(code, message);
    }
}
