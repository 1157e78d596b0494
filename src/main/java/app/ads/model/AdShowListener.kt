package app.ads.model

/** Result of a show: (false, false, -1) on failure, (true, rewarded, networkId) on close. */
fun interface AdShowListener {
    fun onShowResult(shown: Boolean, rewarded: Boolean, networkId: Int)
}
