package adrequest

/** One load: the cache the ad goes to, the slot it is for and the ad. */
class AdLoadRequest(@JvmField val cache: Any?, @JvmField val slot: Any?, @JvmField val ad: Any?)
