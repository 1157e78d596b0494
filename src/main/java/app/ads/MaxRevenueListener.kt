package app.ads

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener

/**
 * The app's MAX revenue listener: the paid revenue goes into the controller's current ad, which is
 * then reported as a successful show. Types: 6 InterstitialAdapter, 7 NativeAdWrapper,
 * 8 AppOpenAdWrapper, 9 RewardAdAdapter.
 */
class MaxRevenueListener(private val controller: AdDisplayController, private val type: Int) : MaxAdRevenueListener {
    override fun onAdRevenuePaid(ad: MaxAd) {
        val info = controller.currentAd ?: return
        info.ecpm = ad.revenue * 1000
        info.networkId = AdNetworkMapper.getNetworkId(ad)
        info.currency = "USD"
        // A MAX native has no display callback: its revenue is its show.
        if (type == 7) controller.reportShow(info)
        controller.handleShowSuccess(info)
    }
}
