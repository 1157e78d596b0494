package app.ads.model

/** A load or show failure: a code and a message. */
class AdError2(val code: Int, val message: String) {
    val description: String get() = message

    override fun toString(): String = "AdError2($code, $message)"

    companion object {
        /** The SDK (MAX) is not initialised. */
        @JvmField val NOT_INITIALIZED = AdError2(2001, "sdk not initialized")
        /** The TopOn SDK is not started. */
        @JvmField val NOT_STARTED = AdError2(2002, "sdk not started")
        /** The ad object is missing or not ready at show time. */
        @JvmField val NOT_READY = AdError2(2003, "ad not ready")
        /** No context, platform id -1 or an empty unit id. */
        @JvmField val INVALID_PARAMS = AdError2(2004, "invalid params")
        /** An exception during load. */
        @JvmField val LOAD_EXCEPTION = AdError2(2005, "load exception")
        /** No show result within 4 s after the show started. */
        @JvmField val SHOW_TIMEOUT = AdError2(2006, "show timeout")
        /** A TopOn unit delivered a load again while already loaded. */
        @JvmField val ALREADY_LOADED = AdError2(2007, "ad unit already loaded")
        /** A MAX rewarded unit is already registered. */
        @JvmField val DUPLICATE_AD_UNIT = AdError2(2008, "duplicate ad unit")
        /** MAX reported a load but the ad is not ready. */
        @JvmField val NOT_LOADED = AdError2(2009, "loaded ad not ready")
    }
}
