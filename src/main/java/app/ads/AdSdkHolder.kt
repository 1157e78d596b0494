package app.ads

/** The ad side's holder: the activity tracker registered at start and the ads-enabled switch. */
object AdSdkHolder {
    @JvmField val tracker = ActivityTracker()
    @JvmField val instance = this
    @JvmField var enabled = true
}
