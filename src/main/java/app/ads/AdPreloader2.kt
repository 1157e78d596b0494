package app.ads

import app.ads.model.AdFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume

/**
 * Keeps one format's cache filled: slot 0 loads from MAX, slots 1 and 2 from two TopOn units
 * (platformIds). The first fill loads all three slots; a refill after a show loads the MAX slot and
 * the TopOn slots only when no MAX ad is cached.
 */
class AdPreloader2(@JvmField val format: AdFormat) {
    @JvmField
    val platformIds = intArrayOf(20, 26, 26)
    @JvmField
    val loading = AtomicBoolean(false)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** Starts a fill (first = true) or a refill, unless one is running. */
    fun tryLoad(first: Boolean) {
        if (!loading.compareAndSet(false, true)) return
        scope.launch {
            if (first) preloadCoroutine(scope, this@AdPreloader2, first) else checkCoroutine(scope, this@AdPreloader2, first)
        }
    }

    /**
     * Loads one ad of the platform and returns once its load callback answered: a loaded ad goes
     * into AdCache, a failed one is destroyed. For TopOn the flag picks the unit: true slot 1,
     * false slot 2.
     */
    suspend fun preloadAd(platformId: Int, flag: Boolean) {
        val ad = newAd(platformId) ?: return
        val slot = if (platformId == 20) 0 else if (flag) 1 else 2
        val params = hashMapOf<String, Any?>(
            "platformId" to platformId,
            "adUnitId" to (AdGlobals.sdkSettings?.unitIds?.get(format)?.getOrNull(slot) ?: ""),
            "topon_ad_index" to slot
        )
        val answered = AtomicBoolean(false)
        suspendCancellableCoroutine<Unit> { cont ->
            // A load may answer more than once (a reload, or a later duplicate); the first answer counts.
            ad.load(params, ResultCallback { info ->
                if (!answered.compareAndSet(false, true)) return@ResultCallback
                if (info != null) AdCache.INSTANCE.add(format, CacheEntry(info, ad)) else ad.destroy()
                cont.resume(Unit)
            })
        }
    }

    private fun newAd(platformId: Int): AdInstance? = when (platformId) {
        20 -> when (format) {
            AdFormat.OPEN -> AppOpenAdWrapper()
            AdFormat.NATIVE -> NativeAdWrapper()
            AdFormat.REWARD -> RewardAdAdapter()
            AdFormat.INTERSTITIAL -> InterstitialAdapter()
            AdFormat.BANNER -> null
        }
        26 -> when (format) {
            AdFormat.OPEN -> SplashAdWrapper()
            AdFormat.NATIVE -> NativeAdAdapter()
            AdFormat.REWARD -> RewardAdWrapper()
            else -> null
        }
        else -> null
    }
}
