/*
 * Launches preloads for the first two platform ids and waits for the second one. It then runs an
 * AdSlotRefresher created with 0, waits for every job and only then clears the preloader's loading
 * flag.
 */
package app.ads

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

suspend fun preloadCoroutine(
    scope: CoroutineScope,
    preloader: AdPreloader2,
    immediate: Boolean
) {
    val preloadJobs = mutableListOf<Job>()
    
    // 启动前两个平台的预加载，并等待第二个完成
    for (i in 0..1) {
        val platformId = preloader.platformIds[i]
        val job = scope.launch {
            preloader.preloadAd(platformId, i == 1)
        }
        preloadJobs.add(job)
    }
    preloadJobs[1].join()

    val refreshJob = scope.launch {
        AdSlotRefresher(0, preloader).run()
    }
    preloadJobs.add(refreshJob)
    
    preloadJobs.forEach { it.join() }
    preloader.loading.set(false)
}
