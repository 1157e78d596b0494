package app.ads.model

/** Held by AdGlobals.sdkTracker; the app reads nothing from it. */
interface SdkTracker
