package app.ads

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

suspend fun checkCoroutine(
    scope: CoroutineScope,
    preloader: AdPreloader2,
    immediate: Boolean
) {
    val refreshJob = scope.launch {
        AdSlotRefresher(1, preloader).run()
    }
    
    // The refresh must finish before the cache is read, so any entry it adds is seen.
    refreshJob.join()

    val existingAd = AdCache.INSTANCE.getAds(preloader.format)
        .firstOrNull { it.adInfo.sourceId == 20 }
    
    // Only when no cached entry of this format has sourceId 20 are platforms at indexes 1 and 2
    // loaded. Their jobs are launched but not joined.
    if (existingAd == null) {
        val preloadJobs = mutableListOf<Job>()
        for (priority in 1..2) {
            val platformId = preloader.platformIds[priority]
            val job = scope.launch {
                loadCoroutine(preloader, platformId, priority)
            }
            preloadJobs.add(job)
        }
    }

    // Cleared without waiting for the loads launched above.
    preloader.loading.set(false)
}
