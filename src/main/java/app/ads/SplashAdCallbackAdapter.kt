/*
 * Receives Topon splash events for one SplashAdWrapper and turns them into calls on it. onAdLoaded
 * chooses success or failure. It rejects a unit already in AdUtils.reviewedContent, or one whose
 * top ad comes from an AdMob source. Otherwise it records the unit, builds currentAd if absent and
 * passes it to the owner's resultCallback. Every load failure calls owner.requestNewAd and then
 * AbstractAdsEncoder.reportLoadFailure, and show, click and dismiss events act on owner.currentAd.
 */
package app.ads

import android.view.View
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATNetworkConfirmInfo
import com.anythink.core.api.AdError
import com.anythink.splashad.api.ATSplashAdExtraInfo
import com.anythink.splashad.api.ATSplashExListener
import android.content.Context
import app.ads.model.AdError2
import app.ads.model.AdFormat
import app.ads.model.AdInfo
import app.ads.model.AdErrorFactory
import app.ads2.AbstractAdsEncoder

class SplashAdCallbackAdapter(val owner: SplashAdWrapper) : ATSplashExListener {

    override fun onAdClick(info: ATAdInfo) {
        if (owner.currentAd != null) {
            val ad = owner.currentAd!!
            owner.reportClick(ad)
        }
    }

    /**
     * The container is hidden even when no currentAd exists. handleClose always gets false here.
     */
    override fun onAdDismiss(info: ATAdInfo, extraInfo: ATSplashAdExtraInfo) {
        if (owner.currentAd != null) {
            val ad = owner.currentAd!!
            owner.handleClose(ad, false)
        }
        owner.container?.visibility = View.GONE
    }

    override fun onAdLoaded(isTimeout: Boolean) {
        val splashAd = owner.splashAd
        val baseAdInner = splashAd?.checkAdStatus()?.getATTopAdInfo()
        var price = 0.0
        // Without a reported eCPM, firm 4 falls back to the placement's estimate
        if (baseAdInner != null && baseAdInner.getEcpm() <= 0) {
            if (AdUtils.mapNetworkFirmId(baseAdInner.getNetworkFirmId()) == 4) {
                price = AdUtils.estimateThreshold(baseAdInner.getPlacementId())
            }
        }
        // A unit stays in this set from a successful load until a show or an unready load removes
        // it. A second load in between fails with ALREADY_LOADED.
        if (AdUtils.reviewedContent.contains(owner.adUnitId)) {
            val error = AdError2.ALREADY_LOADED
            val f  = AdFormat.OPEN

            owner.requestNewAd()
            AbstractAdsEncoder.reportLoadFailure(26,f, error)
            return
        }else{
            if (baseAdInner != null) {
                // This check runs before the unit is recorded, so a rejected unit stays out of
                // reviewedContent.
                if (AdUtils.isAdmobSource(baseAdInner.getExtInfoMap())) {
                    val error = AdErrorFactory.create(1007,"[Topon" + owner.toponIndex + "] [开屏] 加载到自定义Adapter，强制失败，adId：${owner.adUnitId}")

                    val f  = AdFormat.OPEN

                    owner.requestNewAd()
                    AbstractAdsEncoder.reportLoadFailure(26,f,  error)
                    return
                }
                AdUtils.reviewedContent.add(owner.adUnitId)
                // When the raw firm id is not 2, the reported eCPM replaces any estimate from
                // above. Only raw firm 2 keeps that value.
                if (baseAdInner.getNetworkFirmId() != 2) {
                    price = baseAdInner.getEcpm()
                }
                // An existing currentAd keeps its earlier network id and price. onAdShow refreshes
                // both later.
                if (owner.currentAd == null) {
                    owner.currentAd = AdInfo()
                    owner.currentAd?.let {
                        it.init(
                            owner.platformId,
                            AdUtils.mapNetworkFirmId(baseAdInner.getNetworkFirmId()),
                            owner.adUnitId,
                            AdFormat.OPEN
                        )
                    }
                    owner.currentAd?.ecpm = price
                }

                // A non-null AdInfo passed to the callback marks success; requestNewAd passes null
                // for failure.
                owner.currentAd?.let {
                    owner.resultCallback?.let { callback -> callback(it) }
                }
            } else {
                // Without top ad info the load counts as failed with 1003.
                val error = AdErrorFactory.create(1003, "[Topon" + owner.toponIndex + "] [开屏] 加载失败，adId：" + owner.adUnitId + " code：2 message：load failed")
                val f  = AdFormat.OPEN

                owner.requestNewAd()
                AbstractAdsEncoder.reportLoadFailure(26,f,  error)
            }
        }


    }

    override fun onAdShow(info: ATAdInfo) {
        if (owner.currentAd != null) {
            // Network id, eCPM and currency are overwritten from the shown ad before the show is
            // reported and handled.
            owner.currentAd?.networkId = AdUtils.mapNetworkFirmId(info.networkFirmId)
            owner.currentAd?.ecpm = AdUtils.getEcpm(info)
            owner.currentAd?.currency = info.getCurrency()
            val ad = owner.currentAd!!
            owner.reportShow(ad)
            owner.handleShowSuccess(ad)
        }
    }

    override fun onDeeplinkCallback(info: ATAdInfo, isSuccess: Boolean) {}

    override fun onDownloadConfirm(
        context: Context,
        info: ATAdInfo,
        confirmInfo: ATNetworkConfirmInfo
    ) {
    }

    override fun onAdLoadTimeout() {}

    override fun onNoAdError(adError: AdError?) {
        // The SDK code becomes the error code: "4001" gives 4001. A non-numeric code or a null
        // error gives 100, and a null error also gets the message "load failed".
        val error = AdErrorFactory.create( if(adError != null){
            try{ Integer.parseInt(adError.getCode())}catch (ex : Exception){ 100}
        } else{100},
            if(adError != null) adError.toString()else "load failed")

        val f  = AdFormat.OPEN

        owner.requestNewAd()
        AbstractAdsEncoder.reportLoadFailure(26,f,  error)
        return
    }
}
