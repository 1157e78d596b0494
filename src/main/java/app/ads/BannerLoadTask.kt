package app.ads

import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import app.ads2.AbstractAdsEncoder
import app.ads.model.AdFormat
import com.talrarel.mahjong.puzzle.tower.MahjongTowerPuzzleSingleActivity
import kotlinx.coroutines.launch

class BannerLoadTask(
    private val shouldLoad: Boolean,
    private val adType: AdFormat,
    private val adKey: String,
    private val activity: MahjongTowerPuzzleSingleActivity,
    private val layout: FrameLayout,
    private val placementId: String
) : () -> Unit {
    /**
     * Takes one cached ad of the default format for this placement. If none is cached, a banner
     * placement schedules a delayed retry instead.
     */
    override fun invoke() {
        try {
            if (shouldLoad) {
                AbstractAdsEncoder.reportShouldShow(adType, adKey)
                // Each flag is reported as 1 or 0: a cached ad exists, the SDK is enabled.
                AdReporter.reportShowRequest(
                    when (AdCache.INSTANCE.getBest(AdHelper.defaultType)) {
                        null -> 0
                        else -> 1
                    },
                    when (AdSdkHolder.instance.enabled) {
                        true -> 1
                        else -> 0
                    },
                    adKey,
                    adType
                )
            }
            val format = AdHelper.defaultType
            val cache = AdCache.INSTANCE
            AbstractAdsEncoder.reportShowCache(format, adKey, cache.count(format))
            val entry = cache.getBest(format)
            if (entry != null) {
                // The entry leaves the cache before rendering, so it is never used twice. A refill
                // is then requested.
                cache.remove(format, entry)
                AdHelper.preloader.tryLoad(false)
                val container = BannerContainer(activity, layout, adType, placementId, adKey)
                val bean = entry.loadBean
                val rendered = if (bean is AdViewLoader) {
                    bean.createAdView(activity, layout, adKey, adType, container)
                } else {
                    null
                }
                if (rendered != null) {
                    AdHelper.loadedAds[placementId] = rendered
                }
            } else if (adType == AdFormat.BANNER && AdHelper.isActivityAlive(activity) && AdHelper.isLayoutAttached(
                    layout
                )
            ) {
                // Cancels any pending retry first, so each placement has at most one delayed load.
                AdHelper.bannerJobs[placementId]?.cancel(null)
                AdHelper.bannerJobs[placementId] = activity.lifecycleScope.launch {
                    DelayedBannerLoader(activity, layout, adKey, adType).run()
                }
            }
        } catch (e: Exception) {
        }
    }

}
