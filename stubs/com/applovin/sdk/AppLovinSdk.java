/* Stand-in for the AppLovin MAX SDK (not served here): a plain stand-in written from the app's calls. */
package com.applovin.sdk;

import android.content.Context;

import com.applovin.standin.MaxStandIn;

/** initialize completes on the main looper when the SDK key is non-empty. */
public class AppLovinSdk {
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static AppLovinSdk getInstance(Context context) {
        MaxStandIn.context = context.getApplicationContext();
        return INSTANCE;
    }

    public boolean isInitialized() {
        return MaxStandIn.initialized;
    }

    public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
        MaxStandIn.post(() -> {
            MaxStandIn.initialized = configuration.sdkKey != null && !configuration.sdkKey.isEmpty();
            if (MaxStandIn.initialized && listener != null) {
                listener.onSdkInitialized(new AppLovinSdkConfiguration() {
                });
            }
        });
    }
}
