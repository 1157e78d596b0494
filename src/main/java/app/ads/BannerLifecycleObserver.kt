package app.ads

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.ads.model.AdFormat
import com.talrarel.mahjong.puzzle.tower.MahjongTowerPuzzleSingleActivity

/**
 * The banner placement's lifecycle observer: when the activity is destroyed it destroys the
 * placement's ad, cancels its retry and unregisters itself.
 */
class BannerLifecycleObserver(private val placementId: String, activity: MahjongTowerPuzzleSingleActivity, adType: AdFormat) :
    LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event != Lifecycle.Event.ON_DESTROY) return
        AdHelper.loadedAds.remove(placementId)?.destroy()
        AdHelper.bannerJobs.remove(placementId)?.cancel()
        AdHelper.lifecycleObservers.remove(placementId)
        source.lifecycle.removeObserver(this)
    }
}
