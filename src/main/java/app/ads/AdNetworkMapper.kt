/*
 * Maps a MaxAd's network name to a fixed integer network id by case-insensitive substring checks.
 * It also holds a shared, synchronized set of nullable strings.
 */
package app.ads

import com.applovin.mediation.MaxAd
import java.util.Collections
import java.util.HashSet

object AdNetworkMapper {

    val registry: MutableSet<String?> =
        Collections.synchronizedSet(HashSet())

    /**
     * The name is uppercased first, so "AdMob" matches "ADMOB" and gives 4. The branches are tried
     * top to bottom and the first match wins. A name containing both "APPLOVIN" and "UNITY"
     * therefore gives 9, not 10. Any name matching nothing gives 20.
     */
    fun getNetworkId(ad: MaxAd): Int {
        val name: String =  ad.networkName.uppercase()
        when {
            name.contains("GOOGLE") || name.contains("ADMOB") -> {
                return 4
            }
            name.contains("META") || name.contains("FACEBOOK") -> {
                return 11
            }
            // PANGLE needs an exact match, unlike the other names. "PANGLE_BIDDING" skips this
            // branch unless it also contains "BYTEDANCE".
            name == "PANGLE" || name.contains("BYTEDANCE") -> {
                return 6
            }
            name.contains("LIFTOFF") || name.contains("VUNGLE") -> {
                return 12
            }
            name.contains("INMOBI") -> {
                return 13
            }
            name.contains("MINTEGRAL") -> {
                return 14
            }
            name.contains("BIGO") -> {
                return 19
            }
            name.contains("APPLOVIN") -> {
                return 9
            }
            name.contains("CHARTBOOST") -> {
                return 16
            }
            name.contains("UNITY") -> {
                return 10
            }
            name.contains("FYBER") -> {
                return 17
            }
            name.contains("VERVE") -> {
                return 38
            }
            else -> {
                return 20
            }
        }
    }
}
