package app.ads

import android.widget.FrameLayout
import androidx.lifecycle.withResumed
import app.ads.model.AdFormat
import com.talrarel.mahjong.puzzle.tower.MahjongTowerPuzzleSingleActivity

class LifecycleBannerLoader(
    private val activity: MahjongTowerPuzzleSingleActivity,
    private val preload: Boolean,
    private val adType: AdFormat,
    private val adKey: String,
    private val layout: FrameLayout,
    private val placementId: String
) {

    suspend fun run() {
        // Suspends until the activity is resumed, so the banner is never built while it is in the
        // background.
        activity.withResumed {
            BannerLoadTask(preload, adType, adKey, activity, layout, placementId).invoke()
        }
    }


}
