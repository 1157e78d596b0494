package adload

/** Told when the ad of a load request has loaded. */
interface AdLoadListener {
    fun onAdLoaded()
}
