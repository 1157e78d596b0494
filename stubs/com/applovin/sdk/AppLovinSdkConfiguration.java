/* Stand-in for the AppLovin MAX SDK (not served here): a plain stand-in written from the app's calls. */
package com.applovin.sdk;

/** Handed to the init listener; the app reads nothing from it. */
public interface AppLovinSdkConfiguration {
}
