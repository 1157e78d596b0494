/*
 * Forwards MAX native-ad events to its NativeAdWrapper. A load stores the new MaxAd on the wrapper
 * and hands the wrapper's AdInfo to its load callback. A click is reported for the current ad, and
 * a load failure goes to the shared handler with the NATIVE format.
 */
package app.ads

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdView
import app.ads.model.AdError2
import app.ads.model.AdFormat
import app.ads.model.AdInfo

/**
 * MAX SDK native event adapter.
 */
class MaxNativeAdListenerAdapter(
    val owner: NativeAdWrapper
) : MaxNativeAdListener() {

    override fun onNativeAdClicked(ad: MaxAd?) {
        owner.currentAd?.let { adInstance: AdInfo ->
            owner.reportClick(adInstance)
        }
    }

    override fun onNativeAdLoaded(view: MaxNativeAdView?, maxAd: MaxAd) {
        // The AdInfo is built only on the first load, so its network and eCPM stay those of that
        // first ad. For example, revenue 0.002 gives an eCPM of 2.0.
        if (owner.currentAd == null) {
            owner.currentAd = AdInfo()
            owner.currentAd?.init(
                owner.platformId,
                AdNetworkMapper.getNetworkId(maxAd),
                owner.adUnitId,
                AdFormat.NATIVE
            )
            owner.currentAd?.ecpm = maxAd.revenue * 1000
        }
        // Any ad held from an earlier load is destroyed through the loader before it is replaced.
        owner.nativeAd?.let { it: MaxAd -> owner.loader?.destroy(it) }
        owner.nativeAd = maxAd
        val adInfo = owner.currentAd!!
        owner.loadCallback?.invoke(adInfo)
    }

    override fun onNativeAdLoadFailed(adUnitId: String?, error: MaxError) {
        AdDisplayController.handleLoadFailure(owner, AdError2(error.code, error.message), AdFormat.NATIVE)
    }
}
