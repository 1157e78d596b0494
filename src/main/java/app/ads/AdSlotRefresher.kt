package app.ads

class AdSlotRefresher(
    private val mode: Int,
    private val manager: AdPreloader2
) {
    suspend fun run() {
        // Any nonzero mode takes the platformIds[0] branch.
        if (mode == 0) {
            manager.preloadAd(manager.platformIds[2], false)
        } else {
            manager.preloadAd(manager.platformIds[0], true)
        }
    }
}
