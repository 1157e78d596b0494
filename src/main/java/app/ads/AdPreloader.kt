package app.ads

/**
 * Wraps one slot's preload so it can run as a coroutine.
 */
class AdPreloader(
    private val manager: AdPreloader2,
    private val slot: Int
) {
    suspend fun run() {
        manager.preloadAd(slot, true)
    }
}
