package adload

/** A place an ad is loaded for, keyed by [key]. */
class AdSlot(@JvmField val key: String)
