package app.ads

suspend fun loadCoroutine(preloader: AdPreloader2, platformId: Int, priority: Int) {
    // Priority 1 maps to true for the third argument, and any other priority to false.
    AdPreloader2.preloadAd(preloader, platformId, priority == 1)
}
