package app.ads

import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.lifecycleScope
import app.ads2.AbstractAdsEncoder
import app.ads.model.AdFormat
import app.ads.model.AdShowListener
import com.talrarel.mahjong.puzzle.tower.MahjongTowerPuzzleSingleActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object AdHelper {
    /**
     * All three maps are keyed by the placement id built in loadBanner.
     */
    val bannerJobs: MutableMap<String, Job> = LinkedHashMap()

    val loadedAds: MutableMap<String, AdInstance> = LinkedHashMap()

    val lifecycleObservers: MutableMap<String, LifecycleObserver> = LinkedHashMap()

    fun loadBanner(
        activity: MahjongTowerPuzzleSingleActivity,
        layout: FrameLayout,
        adKey: String,
        adType: AdFormat,
        preload: Boolean
    ) {
        // Keyed by activity instance and ad key. For example, hash 12345 and key "home" give
        // "12345_home".
        val placementId = "${activity.hashCode()}_$adKey"

        if (isActivityAlive(activity) && isLayoutAttached(layout)) {
            // At most one lifecycle observer is registered per placement.
            if (lifecycleObservers[placementId] == null) {
                val observer = BannerLifecycleObserver(placementId, activity, adType)
                activity.lifecycle.addObserver(observer)
                lifecycleObservers[placementId] = observer
            }
            activity.lifecycleScope.launch {
                LifecycleBannerLoader(activity, preload, adType, adKey, layout, placementId).run()
            }
            return
        }

        // The activity or layout is gone. Destroy and drop this placement's ad, and unregister the
        // observer.
        try {
            loadedAds[placementId]?.destroy()
            loadedAds.remove(placementId)
            if (lifecycleObservers[placementId] != null) {
                activity.lifecycle.removeObserver(lifecycleObservers[placementId]!!)
            }
            lifecycleObservers.remove(placementId)
        } catch (_: Exception) {
        }
    }

    val defaultType: AdFormat = AdFormat.NATIVE

    val preloader: AdPreloader2 = AdPreloader2(defaultType)



    fun showInterstitial(
        activity: MahjongTowerPuzzleSingleActivity,
        adKey: String,
        adType: AdFormat,
        listener: AdShowListener
    ) {
        val format = defaultType
        val cache = AdCache.INSTANCE
        AbstractAdsEncoder.reportShowCache(
            format,
            adKey,
            cache.count(format)
        )
        // The chosen ad is removed and a refill requested before showing. With nothing cached, the
        // listener gets (false, false, -1).
        val best = cache.getBest(format)
        if (best != null) {
            cache.remove(format, best)
            preloader.tryLoad(false)
            val bean = best.loadBean
            if (bean is AdViewLoader) {
                bean.showAd(activity, adKey, best.adInfo, adType, listener)
            }
        } else {
            listener.onShowResult(false, false, -1)
        }
    }

    fun isLayoutAttached(layout: FrameLayout?): Boolean {
        // Both a parent and window attachment are required. If either is missing, the layout
        // counts as detached.
        return layout != null && layout.parent != null && layout.isAttachedToWindow
    }

    /**
     * 判断Activity是否还活着（未销毁、未完成）
     * @param activity 活动
     * @return 是否活着
     */
    fun isActivityAlive(activity: AppCompatActivity?): Boolean {
        return activity != null && !activity.isFinishing && !activity.isDestroyed
    }

    /** Check if an ad of the default format is cached and ready to display */
    fun hasCachedAd(): Boolean {
        return AdCache.INSTANCE.getBest(defaultType) != null
    }
}
