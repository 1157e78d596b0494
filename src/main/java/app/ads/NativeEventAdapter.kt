/*
 * Feeds TopOn native-ad events into NativeAdAdapter. An impression copies the network, eCPM and
 * currency from the ATAdInfo into the current AdInfo, then reports both the show and a show
 * success. A click is reported for the current ad, and video and deeplink events are ignored.
 */
package app.ads

import com.anythink.core.api.ATAdInfo
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativeEventExListener
import app.ads.model.AdInfo

/**
 * TopOn native event adapter.
 */
class NativeEventAdapter(
    val owner: NativeAdAdapter
) : ATNativeEventExListener {

    override fun onAdImpressed(nativeAdView: ATNativeAdView?, adInfo: ATAdInfo?) {
        // Without an ATAdInfo or a current AdInfo, the impression is dropped and nothing is
        // reported.
        if (adInfo != null && owner.currentAd != null) {
            owner.currentAd?.networkId = AdUtils.mapNetworkFirmId(adInfo.networkFirmId)
            owner.currentAd?.ecpm = AdUtils.getEcpm(adInfo)
            owner.currentAd?.currency = adInfo.currency
            // The show is reported before the success callback, both with the updated AdInfo.
            owner.reportShow(owner.currentAd!!)
            owner.handleShowSuccess(owner.currentAd!!)
        }
    }

    override fun onAdClicked(nativeAdView: ATNativeAdView?, adInfo: ATAdInfo) {
        owner.currentAd?.let { adInstance: AdInfo ->
            owner.reportClick(adInstance)
        }
    }

    override fun onAdVideoStart(nativeAdView: ATNativeAdView?) {}

    override fun onAdVideoEnd(nativeAdView: ATNativeAdView?) {}

    override fun onAdVideoProgress(nativeAdView: ATNativeAdView?, progress: Int) {}

    override fun onDeeplinkCallback(
        nativeAd: ATNativeAdView?,
        adInfo: ATAdInfo,
        returnParam: Boolean
    ) {
    }
}
