// Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk): the start request listener.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String message);
}
