/*
 * Preloads one platform's ad, passing true only when priority is 1.
 */
package app.ads

suspend fun loadCoroutine(preloader: AdPreloader2, platformId: Int, priority: Int) {
    preloader.preloadAd(platformId, priority == 1)
}
