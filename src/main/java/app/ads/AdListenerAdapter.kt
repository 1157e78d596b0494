/*
 * Bridges AppLovin MAX ad callbacks to one ad controller, and casts it on every callback: an
 * InterstitialAdapter when type is 0, an AppOpenAdWrapper for any other value. On load it creates
 * the controller's currentAd once, with the network id and eCPM of the loaded ad, and passes it to
 * the controller's load callback. Load failures go to the shared
 * AdDisplayController.handleLoadFailure with the matching format. Display, click and hide
 * callbacks act only when currentAd exists: they report the show or click, or close the ad.
 * Display failures go to the controller's handleShowFailure.
 */
package app.ads

import app.ads.model.AdError2
import app.ads.model.AdFormat
import app.ads.model.AdInfo
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError

/**
 * 广告监听器适配器
 * 处理插屏广告（type 为 0）与开屏广告（其他值）的监听回调
 */
class AdListenerAdapter(
    val controller: AdDisplayController,
    val type: Int
) : MaxAdListener {
    
    companion object {
        private const val TYPE_INTERSTITIAL = 0
    }
    
    override fun onAdLoaded(maxAd: MaxAd) {
        when (type) {
            TYPE_INTERSTITIAL -> {
                // A type that does not match the controller's class throws ClassCastException
                // here.
                val interstitial = controller as InterstitialAdapter

                // Only the first load builds the AdInfo; a later load keeps the earlier object
                // with its network id and eCPM.
                if (interstitial.currentAd == null) {
                    interstitial.currentAd = AdInfo().apply {
                        init(interstitial.platformId, AdNetworkMapper.getNetworkId(maxAd), interstitial.adUnitId, AdFormat.INTERSTITIAL)
                        // MAX revenue is per impression, so multiplying by 1000 gives eCPM: a
                        // revenue of 0.002 becomes 2.0.
                        ecpm = maxAd.revenue * 1000
                    }
                }
                // Not null here, because the block above assigns it whenever it was empty.
                interstitial.onLoaded?.invoke(interstitial.currentAd!!)
            }

            else -> {
                val appOpen = controller as AppOpenAdWrapper

                if (appOpen.currentAd == null) {
                    appOpen.currentAd = AdInfo().apply {
                        init(appOpen.platformId, AdNetworkMapper.getNetworkId(maxAd), appOpen.adUnitId, AdFormat.OPEN)
                        ecpm = maxAd.revenue * 1000
                    }
                }
                appOpen.loadCallback?.invoke(appOpen.currentAd!!)
            }
        }
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        val adError = AdError2(error.code, error.message)
        when (type) {
            TYPE_INTERSTITIAL -> {
                // Called on AdDisplayController itself rather than on the instance, with the
                // format that matches type.
                AdDisplayController.handleLoadFailure(controller as InterstitialAdapter, adError, AdFormat.INTERSTITIAL)
            }

            else -> {
                AdDisplayController.handleLoadFailure(controller as AppOpenAdWrapper, adError, AdFormat.OPEN)
            }
        }
    }

    override fun onAdClicked(maxAd: MaxAd) {
        when (type) {
            TYPE_INTERSTITIAL -> {
                val interstitial = controller as InterstitialAdapter
                interstitial.currentAd?.let { interstitial.reportClick(it) }
            }

            else -> {
                val appOpen = controller as AppOpenAdWrapper
                appOpen.currentAd?.let { appOpen.reportClick(it) }
            }
        }
    }

    override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
        val adError = AdError2(error.code, error.message)
        when (type) {
            TYPE_INTERSTITIAL -> {
                val interstitial = controller as InterstitialAdapter
                // adType is set only by showAd, so it is still null if showAd was never called.
                controller.handleShowFailure(adError, interstitial.adType, interstitial.currentAd)
            }

            else -> {
                val appOpen = controller as AppOpenAdWrapper
                controller.handleShowFailure(adError, appOpen.adType, appOpen.currentAd)
            }
        }
    }

    override fun onAdDisplayed(maxAd: MaxAd) {
        when (type) {
            TYPE_INTERSTITIAL -> {
                val interstitial = controller as InterstitialAdapter
                if (interstitial.currentAd != null) {
                    // Replaces the network id recorded at load with the id of the ad that was
                    // actually displayed, before the show is reported.
                    interstitial.currentAd?.networkId = AdNetworkMapper.getNetworkId(maxAd)
                    interstitial.currentAd?.let { interstitial.reportShow(it) }
                }
            }

            else -> {
                val appOpen = controller as AppOpenAdWrapper
                if (appOpen.currentAd != null) {
                    appOpen.currentAd?.networkId = AdNetworkMapper.getNetworkId(maxAd)
                    appOpen.currentAd?.let { appOpen.reportShow(it) }
                }
            }
        }
    }

    override fun onAdHidden(maxAd: MaxAd) {
        when (type) {
            TYPE_INTERSTITIAL -> {
                val interstitial = controller as InterstitialAdapter
                // A hide with no currentAd is ignored and no close is handled.
                interstitial.currentAd?.let { interstitial.handleClose(it, false) }
            }

            else -> {
                val appOpen = controller as AppOpenAdWrapper
                appOpen.currentAd?.let { appOpen.handleClose(it, false) }
            }
        }
    }
}
