/*
 * Wraps a Topon rewarded-video ad behind the shared ad-controller interface. load reads
 * platformId, adUnitId and topon_ad_index from a config map, creates the ATRewardVideoAd once and
 * reuses it, then starts a load. Every load failure calls the ResultCallback with null and reports
 * through AbstractAdsEncoder. showAd needs a loaded, ready rewardAd, so load must come first.
 * Outcomes go to the AnalyticsTracker stored by showAd.
 */
package app.ads

import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.talrarel.mahjong.puzzle.tower.MahjongTowerPuzzleAdsUtil
import com.talrarel.mahjong.puzzle.tower.MahjongTowerPuzzleSingleActivity
import app.adapter.MultiAdapter
import app.ads2.AbstractAdsEncoder
import app.ads.model.AdErrorFactory
import app.analytics.AnalyticsTracker
import app.ads.model.AdError2
import app.ads.model.AdFormat
import app.ads.model.AdInfo
import java.util.HashMap

class RewardAdWrapper : AdDisplayController(), AdPresenter {
    var rewardAd: ATRewardVideoAd? = null
    var adFormat: AdFormat? = null
    var adUnitId: String? = null
    var rewardListener: AnalyticsTracker? = null
    var toponIndex = 0
    var resultCallback: ResultCallback? = null
    var platformId = 0

    /**
     * A null config, or a platformId or topon_ad_index that is not an Int, throws in the casts.
     * The catch below reports that as error 1003.
     */
    override fun load(config: HashMap<String?, Any?>?, callback: ResultCallback?) {
        resultCallback = callback
        
        val f  = AdFormat.REWARD

        // Until reporting has started, no ad is created. The callback still gets null, so the
        // caller is not left waiting.
        if(!AdGlobals.reportStarted.get()){
            requestNewAd()
            AbstractAdsEncoder.reportLoadFailure(26,f,  AdError2.NOT_STARTED)
            return
        }
        try {
            val context = AdGlobals.getAppContext()
            platformId = config!!["platformId"] as Int
            adUnitId = config["adUnitId"]?.toString()
            toponIndex = config["topon_ad_index"] as Int
            // A platformId of -1, or an adUnitId that is null or "", counts as invalid. No ad is
            // created in that case.
            if (context == null || platformId == -1 || adUnitId == null || adUnitId!!.length == 0) {
                requestNewAd()
                AbstractAdsEncoder.reportLoadFailure(26,f,  AdError2.INVALID_PARAMS)
                return
            }
            // The instance keeps the unit id it was built with, even if a later config passes a
            // different adUnitId. An unready unit is dropped from AdUtils.reviewedContent on both
            // paths.
            if (rewardAd == null) {
                rewardAd = ATRewardVideoAd(context, adUnitId)
                if(!rewardAd!!.isAdReady) {
                    AdUtils.reviewedContent.remove(adUnitId)
                }
                rewardAd?.setAdSourceStatusListener(AdSourceStatusTracker(3))
                rewardAd?.setAdListener(MultiAdapter(this,20))
            }else if(!rewardAd!!.isAdReady){
                AdUtils.reviewedContent.remove(adUnitId)
            }

            rewardAd?.load()
        }catch (ex : Exception){
            requestNewAd()
            AbstractAdsEncoder.reportLoadFailure(26,f,  AdErrorFactory.create(1003,
                ex.message?:"load exception"))
        }
    }

    override fun showAd(
        activity: MahjongTowerPuzzleSingleActivity?,
        placementId: String?,
        metaData: AdInfo?,
        listener: AnalyticsTracker?
    ) {
        val f  = AdFormat.REWARD

        // Scene name and format are set only when a currentAd exists. A null placement becomes "".
        currentAd?.sceneName = placementId ?: ""
        currentAd?.format = f
        adFormat = f
        rewardListener = listener

        if(!AdGlobals.reportStarted.get()){
            handleShowFailure(AdError2.NOT_STARTED,f,  currentAd)
            return
        }
        try {
            // The unit is cleared before the readiness check. When the ad is not ready, the show
            // fails with NOT_READY.
            AdUtils.reviewedContent.remove(adUnitId)
            if (rewardAd != null && rewardAd!!.isAdReady == true) {
                // A null activity throws here. The catch turns it into error 1009 after startShow
                // has already run.
                startShow(activity!!,f, currentAd)
                rewardAd?.show(activity)

            } else {
                handleShowFailure(AdError2.NOT_READY,f,  currentAd)
            }
        }catch (ex : Exception){
            handleShowFailure(AdErrorFactory.create(1009, "error:" + ex.message),f,  currentAd)
        }
    }

    /**
     * Reports a successful show, the reward flag and the network id to the tracker given to
     * showAd. Does nothing if showAd was never called.
     */
    override fun resetAdState(adInfo: AdInfo) {
        if(rewardListener != null){
            rewardListener?.onShowResult(true, adInfo.rewarded, adInfo.networkId)
        }
    }

    /**
     * The listener is detached before the reference is dropped, so the next load builds a fresh
     * instance.
     */
    override fun destroy() {
        rewardAd?.let {
            it.setAdListener(null)
        }
        rewardAd =null
    }

    /**
     * A null result is the failure signal that every load path uses.
     */
    override fun requestNewAd() {
        resultCallback?.let {
            it.invoke(null)
        }
    }

    override fun releaseResources() {
        if(rewardListener != null){
            rewardListener?.onShowResult(false, false, -1)
        }
    }

    /**
     * Requires a tracker from showAd. The reward itself goes to
     * MahjongTowerPuzzleAdsUtil.mRewardJavaObject, which must be non-null or the !! throws.
     */
    override fun grantReward() {
        if(rewardListener != null){
            MahjongTowerPuzzleAdsUtil.mRewardJavaObject!!.onAdReward(MahjongTowerPuzzleAdsUtil.showRewardName)

        }
    }

}
