/*
 * Routes MAX rewarded-ad events into RewardAdAdapter. A load counts as success only if the
 * rewarded ad also reports ready, and success adds the unit to AdNetworkMapper.registry. Hiding
 * the ad or a failed display removes the unit again. A display updates the network and reports the
 * show, and a click is reported. A reward is granted only while rewardGranted is false. Load
 * failures go to the shared handler with the REWARD format.
 */
package app.ads

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import app.ads.model.AdError2
import app.ads.model.AdFormat
import app.ads.model.AdInfo

class MaxRewardedAdListenerAdapter(val owner: RewardAdAdapter) : MaxRewardedAdListener {
    override fun onAdLoaded(ad: MaxAd) {
        // A load event without a ready ad is treated as NOT_LOADED, not as success.
        if (owner.rewardedAd != null && owner.rewardedAd!!.isReady) {
            AdNetworkMapper.registry.add(owner.adUnitId)
            if (owner.currentAd == null) {
                owner.currentAd = AdInfo()
                owner.currentAd?.init(
                    owner.platformId,
                    AdNetworkMapper.getNetworkId(ad),
                    owner.adUnitId,
                    AdFormat.REWARD
                )
                // eCPM is revenue times 1000, so 0.005 gives 5.0. It is set only when the AdInfo
                // is first created.
                owner.currentAd?.ecpm = ad.revenue * 1000
            }
            val adInfo = owner.currentAd!!
            owner.loadCallback?.invoke(adInfo)
        } else {
            AdDisplayController.handleLoadFailure(owner, AdError2.NOT_LOADED, AdFormat.REWARD)
        }
    }

    override fun onAdHidden(ad: MaxAd) {
        owner.currentAd?.let { adInstance: AdInfo ->
            owner.handleClose(adInstance, false)
        }
        // The registry entry is removed even when there is no current AdInfo to close.
        AdNetworkMapper.registry.remove(owner.adUnitId)
    }

    override fun onAdDisplayed(ad: MaxAd) {
        if (owner.currentAd != null) {
            owner.currentAd?.networkId = AdNetworkMapper.getNetworkId(ad)
            owner.currentAd?.let { adInstance: AdInfo ->
                owner.reportShow(
                    adInstance
                )
            }
        }
    }

    override fun onAdClicked(ad: MaxAd) {
        owner.currentAd?.let { adInstance: AdInfo ->
            owner.reportClick(adInstance)
        }
    }

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        // rewardGranted is set before grantReward(), so repeated reward events do nothing while
        // the flag stays true.
        if (owner.currentAd != null && !owner.rewardGranted.get()) {
            owner.rewardGranted.set(true)
            owner.grantReward()
        }
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        owner.handleShowFailure(
            AdError2(error.code, error.message),
            owner.adType, owner.currentAd
        )
        AdNetworkMapper.registry.remove(owner.adUnitId)
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        AdDisplayController.handleLoadFailure(owner, AdError2(error.code, error.message), AdFormat.REWARD)
    }
}
