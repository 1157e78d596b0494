package app.ads

import android.widget.FrameLayout
import app.ads.model.AdFormat
import com.talrarel.mahjong.puzzle.tower.MahjongTowerPuzzleSingleActivity

/**
 * A rendered banner's refresh: the controller invokes it (through BannerRefreshTask) some seconds
 * after the banner's show or failure, and it loads the placement's next banner into the same layout.
 */
class BannerContainer(
    val activity: MahjongTowerPuzzleSingleActivity,
    val layout: FrameLayout,
    val adType: AdFormat,
    val placementId: String,
    val adKey: String
) : () -> Unit {
    override fun invoke() {
        AdHelper.loadBanner(activity, layout, adKey, adType, false)
    }
}
