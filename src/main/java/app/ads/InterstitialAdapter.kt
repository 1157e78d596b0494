/*
 * Wraps one MAX interstitial ad behind the AdDisplayController and ShowableAd contracts. load
 * stores the result callback, reads platformId and adUnitId from params, then creates and loads a
 * new ad with an AdListenerAdapter of type 0 and a MaxRevenueListener. Every failure path calls
 * requestNewAd, which passes null to that callback, and reports the failure with source 20. showAd
 * stores the show listener, checks readiness and then starts the show. Outcomes come back through
 * the controller hooks, which forward them to that listener.
 */
package app.ads

import androidx.appcompat.app.AppCompatActivity
import app.ads.model.AdError2
import app.ads.model.AdFormat
import app.ads.model.AdInfo
import app.ads.model.AdShowListener
import app.ads2.AbstractAdsEncoder
import com.applovin.mediation.ads.MaxInterstitialAd
import java.util.HashMap

/**
 * 插屏广告适配器
 */
class InterstitialAdapter : AdDisplayController(), ShowableAd {
    var interstitialAd: MaxInterstitialAd? = null
    var adUnitId: String = ""
    var platformId: Int = 0
    var adType: AdFormat? = null
    var callback: AdShowListener? = null
    /**
     * Set by load and invoked by AdListenerAdapter with the loaded AdInfo, or with null on any
     * load failure.
     */
    var onLoaded: ResultCallback? = null

    override fun grantReward() {}

    override fun releaseResources() {
        // Reports a failed show with -1 in place of a network id.
        callback?.onShowResult(false, false, -1)
    }

    override fun resetAdState(adInfo: AdInfo) {
        callback?.onShowResult(true, adInfo.rewarded, adInfo.networkId)
    }

    override fun requestNewAd() {
        onLoaded?.invoke(null)
    }

    override fun showAd(activity: AppCompatActivity, placementName: String, adInfo: AdInfo?, adType: AdFormat, callback: AdShowListener) {
        // The format is fixed to INTERSTITIAL, and the show works on currentAd whatever adInfo is
        // passed.
        this.adType = AdFormat.INTERSTITIAL

        // Does nothing when no load has produced currentAd yet.
        currentAd?.sceneName = placementName
        currentAd?.format = AdFormat.INTERSTITIAL

        this.callback = callback

        if (!AdGlobals.adsReady.get()) {
            handleShowFailure(AdError2.NOT_INITIALIZED, AdFormat.INTERSTITIAL, currentAd)
            return
        }
        
        // 检查广告是否已准备好
        if (interstitialAd == null || !interstitialAd!!.isReady) {
            handleShowFailure(AdError2.NOT_READY, AdFormat.INTERSTITIAL, currentAd)
            return
        }

        startShow(activity, AdFormat.INTERSTITIAL, currentAd)
        interstitialAd!!.showAd()
    }

    override fun load(params: HashMap<String, Any?>, callback: ResultCallback?) {
        this.onLoaded = callback

        if (!AdGlobals.adsReady.get()) {
            val error = AdError2.NOT_INITIALIZED
            requestNewAd()
            AbstractAdsEncoder.reportLoadFailure(20, AdFormat.INTERSTITIAL, error)
            return
        }

        try {
            val context = AdGlobals.getAppContext()
            // A missing or non-Int platformId throws and ends in the catch with LOAD_EXCEPTION.
            platformId = params["platformId"] as Int
            adUnitId = params["adUnitId"]?.toString() ?: ""

            // Loading needs a context, a platformId other than -1 and a non-empty unit id.
            // Otherwise INVALID_PARAMS is reported.
            if (context != null && platformId != -1 && adUnitId.isNotEmpty()) {
                // Each load that passes the checks replaces interstitialAd with a new instance;
                // this method does not destroy the previous one.
                interstitialAd = MaxInterstitialAd(adUnitId, context).apply {
                    setRevenueListener(MaxRevenueListener(this@InterstitialAdapter, 6))
                    setListener(AdListenerAdapter(this@InterstitialAdapter, 0))
                    loadAd()
                }
                // Success is not reported here; the result arrives later through
                // AdListenerAdapter's onAdLoaded or onAdLoadFailed.
                return
            }

            val error = AdError2.INVALID_PARAMS
            requestNewAd()
            AbstractAdsEncoder.reportLoadFailure(20, AdFormat.INTERSTITIAL, error)
        } catch (e: Exception) {
            val error = AdError2.LOAD_EXCEPTION
            requestNewAd()
            AbstractAdsEncoder.reportLoadFailure(20, AdFormat.INTERSTITIAL, error)
        }
    }

    override fun destroy() {
        interstitialAd?.apply {
            destroy()
            // After destroy, showAd fails with NOT_READY until a new load creates the ad again.
            interstitialAd = null
        }
    }
}
