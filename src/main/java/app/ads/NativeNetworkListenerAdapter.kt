package app.ads

import app.ads.model.AdError2
import app.ads.model.AdErrorFactory
import app.ads.model.AdFormat
import app.ads.model.AdInfo
import app.ads2.AbstractAdsEncoder
import com.anythink.core.api.AdError
import com.anythink.nativead.api.ATNativeNetworkListener

/** The load listener of one NativeAdAdapter's ATNative (as SplashAdCallbackAdapter for splash). */
class NativeNetworkListenerAdapter(val owner: NativeAdAdapter) : ATNativeNetworkListener {

    override fun onNativeAdLoaded() {
        val topAdInfo = owner.nativeLoader?.checkAdStatus()?.atTopAdInfo
        var price = 0.0
        // Without a reported eCPM, firm 4 falls back to the placement's estimate
        if (topAdInfo != null && topAdInfo.ecpm <= 0 && AdUtils.mapNetworkFirmId(topAdInfo.networkFirmId) == 4) {
            price = AdUtils.estimateThreshold(topAdInfo.placementId)
        }
        // A unit that already delivered a load is not delivered again until a show clears it.
        if (AdUtils.reviewedContent.contains(owner.adUnitId)) {
            owner.requestNewAd()
            AbstractAdsEncoder.reportLoadFailure(26, AdFormat.NATIVE, AdError2.ALREADY_LOADED)
            return
        }
        if (topAdInfo == null) {
            owner.requestNewAd()
            AbstractAdsEncoder.reportLoadFailure(26, AdFormat.NATIVE, AdErrorFactory.create(1003, "[Topon" + owner.topOnAdIndex + "] native load failed, adId:" + owner.adUnitId))
            return
        }
        if (AdUtils.isAdmobSource(topAdInfo.extInfoMap)) {
            owner.requestNewAd()
            AbstractAdsEncoder.reportLoadFailure(26, AdFormat.NATIVE, AdErrorFactory.create(1007, "[Topon" + owner.topOnAdIndex + "] native custom adapter, forced failure, adId:" + owner.adUnitId))
            return
        }
        AdUtils.reviewedContent.add(owner.adUnitId)
        // For firm id 2 the reported eCPM is ignored.
        if (topAdInfo.networkFirmId != 2) {
            price = topAdInfo.ecpm
        }
        if (owner.currentAd == null) {
            val info = AdInfo()
            info.init(owner.platformId, AdUtils.mapNetworkFirmId(topAdInfo.networkFirmId), owner.adUnitId, AdFormat.NATIVE)
            info.ecpm = price
            owner.currentAd = info
        }
        owner.loadCallback?.invoke(owner.currentAd)
    }

    override fun onNativeAdLoadFail(error: AdError?) {
        // A numeric code is kept; anything else gives 100.
        val code = error?.code?.toIntOrNull() ?: 100
        owner.requestNewAd()
        AbstractAdsEncoder.reportLoadFailure(26, AdFormat.NATIVE, AdErrorFactory.create(code, error?.toString() ?: "load failed"))
    }
}
