package app.ads

import android.widget.FrameLayout
import app.ads.model.AdFormat
import com.talrarel.mahjong.puzzle.tower.MahjongTowerPuzzleSingleActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class DelayedBannerLoader(
    private val activity: MahjongTowerPuzzleSingleActivity,
    private val layout: FrameLayout,
    private val adKey: String,
    private val adType: AdFormat
) {
    /**
     * Waits 15 seconds, then retries on the main thread, where banner view work must run.
     */
    suspend fun run() {
        delay(15000L)
        withContext(Dispatchers.Main) {
            AdHelper.loadBanner(activity, layout, adKey, adType, false)
        }
    }
}
