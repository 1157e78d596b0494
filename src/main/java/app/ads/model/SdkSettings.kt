/*
 * Builds the ad SDK configuration from the app's string resources in one call. The result is a
 * plain value holder, and AdPreloader2 reads its unit lists by slot index.
 */
package app.ads.model

import android.content.Context
import com.talrarel.mahjong.puzzle.tower.R

/** The ad SDK keys and the unit ids per format: slot 0 MAX, slots 1 and 2 TopOn (res/values/ads.xml). */
class SdkSettings(
    val maxSdkKey: String,
    val toponAppId: String,
    val toponAppKey: String,
    val unitIds: Map<AdFormat, List<String>>
) {
    companion object {
        @JvmStatic
        fun fromResources(context: Context): SdkSettings {
            val r = context.resources
            // Resolves the resource ids in the order given, so each list index equals a slot.
            // INTERSTITIAL gets only one entry, so slots 1 and 2 do not exist for it.
            fun ids(vararg res: Int) = res.map { r.getString(it) }
            return SdkSettings(
                r.getString(R.string.max_sdk_key), r.getString(R.string.topon_app_id), r.getString(R.string.topon_app_key),
                mapOf(
                    AdFormat.OPEN to ids(R.string.max_open_unit, R.string.topon_open_unit_1, R.string.topon_open_unit_2),
                    AdFormat.NATIVE to ids(R.string.max_native_unit, R.string.topon_native_unit_1, R.string.topon_native_unit_2),
                    AdFormat.REWARD to ids(R.string.max_reward_unit, R.string.topon_reward_unit_1, R.string.topon_reward_unit_2),
                    AdFormat.INTERSTITIAL to ids(R.string.max_interstitial_unit)
                )
            )
        }
    }
}
