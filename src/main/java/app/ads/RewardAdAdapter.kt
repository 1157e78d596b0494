/*
 * Loads and shows AppLovin MAX rewarded ads for one ad unit per adapter. load() checks the
 * position map, refuses units already in AdNetworkMapper.registry, then gets the MAX instance for
 * the unit, attaches revenue and ad listeners and starts loading; each failure answers the
 * callback with null and reports code 20. showAd() needs AdGlobals.adsReady and a ready ad, and
 * the show outcome goes to the AnalyticsTracker passed in. destroy() destroys the ad and removes
 * the unit from the registry.
 */
package app.ads

import android.content.Context

import com.applovin.mediation.ads.MaxRewardedAd
import com.talrarel.mahjong.puzzle.tower.MahjongTowerPuzzleAdsUtil
import com.talrarel.mahjong.puzzle.tower.MahjongTowerPuzzleSingleActivity

import app.ads2.AbstractAdsEncoder
import app.ads.model.AdError2
import app.ads.model.AdFormat
import app.ads.model.AdInfo
import app.analytics.AnalyticsTracker

/**
 * 加载并展示 MAX 激励广告
 */
class RewardAdAdapter : AdDisplayController() , AdPresenter {

    var rewardedAd: MaxRewardedAd? = null
    var loadCallback: ResultCallback? = null

    var platformId : Int = 0
    var adUnitId  : String? = null
    /**
     * Set by showAd; while it is null, grantReward and both show-result methods do nothing.
     */
    var analyticsTracker: AnalyticsTracker? = null
    var adType: AdFormat? = null


    override fun load(adPosition : java.util.HashMap<String, Any?>,resultCallback: ResultCallback) {
        loadCallback = resultCallback

        if (!AdGlobals.adsReady.get()){
            //初始化未结束，禁止加载
            requestNewAd()
            AbstractAdsEncoder.reportLoadFailure(20, AdFormat.REWARD,AdError2.NOT_INITIALIZED)
            return
        }
        try {
            val context: Context? = AdGlobals.getAppContext()
            // A missing or non-Int platformId throws, which the catch reports as LOAD_EXCEPTION.
            platformId = adPosition["platformId"] as Int
            adUnitId = adPosition["adUnitId"]?.toString()

            if (context == null || platformId == -1 || adUnitId.isNullOrEmpty()){
                requestNewAd()
                AbstractAdsEncoder.reportLoadFailure(20, AdFormat.REWARD,AdError2.INVALID_PARAMS)
                return
            }

            // This class never adds to the registry; its destroy removes the unit from it.
            if (AdNetworkMapper.registry.contains(adUnitId)){
                //该adUnitId已登记时不再加载
                requestNewAd()
                AbstractAdsEncoder.reportLoadFailure(20, AdFormat.REWARD,AdError2.DUPLICATE_AD_UNIT)
                return
            }

            rewardedAd = MaxRewardedAd.getInstance( adUnitId, context )
            rewardedAd?.setRevenueListener(
                MaxRevenueListener(
                    this,9
                )
            )

            rewardedAd?.setListener(MaxRewardedAdListenerAdapter(this))

            // Load the first rewarded ad
            rewardedAd?.loadAd()
        }catch (e: java.lang.Exception){
            requestNewAd()
            AbstractAdsEncoder.reportLoadFailure(20, AdFormat.REWARD,AdError2.LOAD_EXCEPTION)
        }
    }


    override fun showAd(activity: MahjongTowerPuzzleSingleActivity,scene: String?,adInfo: AdInfo?,analyticsTracker: AnalyticsTracker?) {
        adType = AdFormat.REWARD
        // A null scene is stored as an empty string.
        currentAd?.sceneName = scene ?: ""
        currentAd?.showFormat = adType!!
        this.analyticsTracker = analyticsTracker
        if (!AdGlobals.adsReady.get()){
            handleShowFailure(AdError2.NOT_INITIALIZED, adType,currentAd)
            return
        }
        // Fails with NOT_READY if load never created the ad or it has not finished loading.
        if (rewardedAd == null || !rewardedAd!!.isReady){
            handleShowFailure(AdError2.NOT_READY, adType,currentAd)
            return
        }
        startShow(activity,adType,currentAd)
        rewardedAd?.showAd()
    }


    override fun grantReward() {
        if (analyticsTracker != null) {
            // The reward goes to the reward object in MahjongTowerPuzzleAdsUtil under its current
            // showRewardName; analyticsTracker only decides whether the call is made.
            MahjongTowerPuzzleAdsUtil.mRewardJavaObject.onAdReward(MahjongTowerPuzzleAdsUtil.showRewardName)
        }
    }

    override fun destroy() {
        rewardedAd?.apply {
            destroy()
            rewardedAd = null
        }
        // Runs even when rewardedAd was already null.
        AdNetworkMapper.registry.remove(adUnitId)
    }

    /**
     * 以空结果回调加载结果
     */
    override fun requestNewAd() {
        loadCallback?.invoke(null)
    }

    override fun releaseResources() {
        if (analyticsTracker != null) {
            analyticsTracker?.onShowResult(false,false,-1)
        }
    }

    override fun resetAdState(adInfo: AdInfo) {
        if (analyticsTracker != null) {
            analyticsTracker?.onShowResult(true,adInfo.rewarded,adInfo.networkId)
        }
    }
}
