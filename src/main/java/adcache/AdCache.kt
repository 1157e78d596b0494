package adcache

import adunits.LoadedAd

/** The loaded ads, one per slot key. */
class AdCache {
    @JvmField
    val loaded: MutableMap<String, LoadedAd> = HashMap()
}
