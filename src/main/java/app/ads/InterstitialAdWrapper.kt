/*
 * Wraps a TopOn interstitial. load() checks the reportStarted flag and the params, and applies the
 * forbidden network list while AdUtils.initialized is false. It creates the ATInterstitial on
 * first use, reuses it afterwards, and calls load(). showAd() removes the unit from
 * AdUtils.loadedUnits and shows the ad if it reports ready. Load outcomes go to loadCallback,
 * where null means failure. Show outcomes go to the stored AdLoadListener through
 * releaseResources() and resetAdState(). Exceptions on both paths are caught and turned into
 * AdErrorFactory errors.
 */
package app.ads

import androidx.appcompat.app.AppCompatActivity
import com.anythink.core.api.ATSDK
import com.anythink.interstitial.api.ATInterstitial
import adlisteners.AnythinkAdListenerAdapter
import adconfig.ForbiddenNetworkIds
import aderror.AdErrorFactory
import admodel.AdError2
import admodel.AdFormat
import admodel.AdInfo
import admodel.AdLoadListener
import app.ads2.AbstractAdsEncoder
import java.util.HashMap

/**
 * TopOn 插屏广告实现
 * 功能：
 * 1. 管理TopOn插屏广告生命周期
 * 2. 全屏展示逻辑实现
 * 3. 展示回调接口（点击、关闭、展示）
 * 4. 广告加载状态回调（成功/失败）
 *
 */
class InterstitialAdWrapper : AdDisplayController(), ShowableAd {
    var listener: AdLoadListener? = null // 展示回调接口（点击、关闭、展示）
    var loadCallback: ResultCallback? = null
    var platformId = 0
    var adUnitId: String? = null  // 广告代码位ID
    var interstitial: ATInterstitial? = null  // TopOn插屏广告核心实现
    var adType: AdFormat? = null  // 广告类型
    var toponIndex = 0

    override fun showAd(
        currentActivity: AppCompatActivity?,
        placement: String?,
        adInfo: AdInfo?,
        adType: AdFormat?,
        listener: AdLoadListener?
    ) {
        // The format is always INTERSTITIAL, and the adType argument is not used.
        val type = AdFormat.INTERSTITIAL
        currentAd?.placement = placement
        currentAd?.adType = type
        this.adType = type
        this.listener = listener

        // This wrapper gates on the reportStarted flag, not on the adsReady flag that the MAX
        // wrappers check.
        if (!AdGlobals.reportStarted.get()) {
            handleShowFailure(
                AdError2.NOT_INITIALIZED,
                this.adType,
                currentAd
            )
            return
        }

        try {
            // 开始展示
            startShow(currentActivity, this.adType, currentAd)
            // The unit is dropped from loadedUnits before the ready check, so it is cleared even
            // when the ad is not ready, which fails the show.
            AdUtils.loadedUnits.remove(adUnitId)
            val interstitialCopy = interstitial
            if (interstitialCopy != null && interstitialCopy.isAdReady) {
                interstitial?.show(currentActivity)
            } else {
                handleShowFailure(AdError2.NOT_READY, this.adType, currentAd)
            }

        } catch (e: Exception) {
            // An exception from startShow() or from the show call is reported with code 1009 and
            // the exception message.
            val adError = AdErrorFactory.create(1009, "error:" + e.message)
            handleShowFailure(
                adError,
                this.adType,
                currentAd
            )
        }

    }

    override fun grantReward() {

    }

    override fun load(adParams: HashMap<String, Any?>?, callback: ResultCallback?) {
        // The callback is saved first, so every failure path can answer it with null.
        this.loadCallback = callback

        // 1. 检查是否初始化
        if (!AdGlobals.reportStarted.get()) {
            val error = AdError2.NOT_INITIALIZED
            val adType = AdFormat.INTERSTITIAL
            requestNewAd()
            AbstractAdsEncoder.reportLoadFailure(26, adType, error)
            return
        }

        try {
            // 2. 获取Context
            val appContext = AdGlobals.getAppContext()

            // 3. 解析参数
            platformId = adParams!!["platformId"] as Int
            adUnitId = adParams["adUnitId"]?.toString() ?: ""
            val adType = AdFormat.INTERSTITIAL
            // topon_ad_index must be present as an Int. Otherwise the cast throws and the catch
            // reports a load exception with code 1003.
            toponIndex = adParams["topon_ad_index"] as Int

            // 4. 校验参数
            if (appContext == null || platformId == -1 || adUnitId!!.isEmpty()) {
                val error = AdError2.INVALID_PARAMS
                requestNewAd()
                AbstractAdsEncoder.reportLoadFailure(26, adType, error)
                return
            }

            // The forbidden network list is applied only while AdUtils.initialized is false. The
            // flag is set before the SDK call.
            if (!AdUtils.initialized) {
                AdUtils.initialized = true
                ATSDK.setForbidNetworkFirmIdList(ForbiddenNetworkIds.networkIds)
            }

            val existing = interstitial
            // The ATInterstitial and its listeners are created once and then reused. A later load
            // keeps the unit ID the instance was built with, even if adParams carries a different
            // one.
            if (existing == null) {
                // 7. 创建TopOn插屏广告实例
                interstitial = ATInterstitial(appContext, adUnitId)
                if ( interstitial?.isAdReady == false) {
                    // When a new instance has no ad ready, its unit is dropped from loadedUnits.
                    // The else branch does the same for a reused instance that is not ready, so a
                    // ready ad keeps its entry.
                    AdUtils.loadedUnits.remove(adUnitId)
                }
                interstitial?.setAdSourceStatusListener(AdSourceStatusListenerAdapter(0))
                // 8. TopOn插屏广告监听器
                interstitial?.setAdListener(AnythinkAdListenerAdapter(this, 19))
            } else if (!existing.isAdReady) {
                AdUtils.loadedUnits.remove(adUnitId)
            }
            // 9. 加载广告
            interstitial?.load()

        } catch (e: Exception) {
            val message = e.message
            // The exception message becomes the error text, falling back to "load exception" when
            // it is null.
            val error = AdErrorFactory.create(1003, message ?: "load exception")
            val adType = AdFormat.INTERSTITIAL
            requestNewAd()
            AbstractAdsEncoder.reportLoadFailure(26, adType, error)
        }
    }

    override fun destroy() {
        // The listener is detached and the reference dropped. A later showAd() then fails with
        // NOT_READY, and the next load() builds a new instance.
        interstitial?.setAdListener(null)
        interstitial = null
    }
    override fun requestNewAd() {
        loadCallback?.invoke(null)
    }

    override fun releaseResources() {
        // Reports a failed show with both flags false and -1 as the network.
        this.listener?.onResult(false, false, -1)
    }

    override fun resetAdState(adInfo: AdInfo) {
        // Reports a successful show with the ad's source and network ID.
        this.listener?.onResult(true, adInfo.source, adInfo.networkId)
    }


}
