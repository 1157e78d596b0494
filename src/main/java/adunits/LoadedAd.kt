package adunits

/** A loaded ad held in an adcache.AdCache. */
interface LoadedAd
