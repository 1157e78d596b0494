/*
 * Wraps an AppLovin MAX app-open ad behind the shared display controller. load() checks the global
 * ready flag and the params, builds a fresh MaxAppOpenAd, attaches revenue and event listeners,
 * and starts loading. showAd() then plays the ad if it reports ready. Load results go back through
 * loadCallback, where requestNewAd() passes null to mean failure. Show results go to the stored
 * AdShowListener through releaseResources() and resetAdState(). load() has to run before showAd(),
 * because showAd() reads the openAd field that load() fills.
 */
package app.ads

import androidx.appcompat.app.AppCompatActivity
import com.applovin.mediation.ads.MaxAppOpenAd
import app.ads.model.AdError2
import app.ads.model.AdFormat
import app.ads.model.AdInfo
import app.ads.model.AdShowListener
import app.ads2.AbstractAdsEncoder
import java.util.HashMap

class AppOpenAdWrapper : AdDisplayController(), FullscreenAdShower {
    var listener: AdShowListener? = null // 展示回调接口（点击、关闭、展示）
    var loadCallback: ResultCallback? = null
    var platformId = 0
    var adUnitId: String? = null  // 广告代码位ID
    var openAd: MaxAppOpenAd? = null
    var adType: AdFormat? = null  // 广告类型

    /**
     * 启动广告展示流程
     */
    override fun showAd(
        currentActivity: AppCompatActivity?,
        placement: String?,
        adInfo: AdInfo?,
        adType: AdFormat?,
        listener: AdShowListener?
    ) {
        // The format is always OPEN here. The adType argument is not used, and both currentAd's
        // show format and this.adType are overwritten with OPEN.
        val type: AdFormat = AdFormat.OPEN
        currentAd?.sceneName = placement ?: ""
        currentAd?.showFormat = type
        this.adType = type
        this.listener = listener

        //展示前检测当前广告是否由展示权限
        if (!AdGlobals.adsReady.get()) {
            handleShowFailure(AdError2.NOT_INITIALIZED, this.adType, currentAd)
            return
        }

        val openAdCopy = openAd
        // The ad is shown only when it reports ready, otherwise the show fails with NOT_READY.
        if (openAdCopy != null && openAdCopy.isReady) {
            // 开始展示
            startShow(currentActivity, type, currentAd)
            // The call goes through the field, not the checked copy. startShow() has already run
            // by this point.
            openAd!!.showAd()
        } else {
            handleShowFailure(AdError2.NOT_READY, this.adType, currentAd)
        }
    }

    override fun grantReward() {

    }


    /**
     * 启动广告实例创建与加载流程
     */
    override fun load(adParams: HashMap<String, Any?>?, callback: ResultCallback?) {
        // The callback is saved first, so each early exit below can answer it with null through
        // requestNewAd().
        this.loadCallback = callback
        if (!AdGlobals.adsReady.get()) {
            val error = AdError2.NOT_INITIALIZED
            val adType = AdFormat.OPEN
            requestNewAd()
            // Every failure path in load() reports with the same code and the OPEN format. Only
            // the error differs: NOT_INITIALIZED, INVALID_PARAMS or LOAD_EXCEPTION.
            AbstractAdsEncoder.reportLoadFailure(20, adType, error)
            return
        }
        val openAdCopy: MaxAppOpenAd
        try {
            val appContext = AdGlobals.getAppContext()
            // A missing or non-Int platformId throws here and ends in the catch block as
            // LOAD_EXCEPTION. An absent adUnitId becomes an empty string and fails the check
            // below.
            platformId = adParams!!["platformId"] as Int
            adUnitId = adParams["adUnitId"]?.toString() ?: ""
            // For example, {platformId=-1, adUnitId="x"} fails here before any MaxAppOpenAd is
            // created.
            if (appContext == null || platformId == -1 || adUnitId!!.isEmpty()) {
                val error = AdError2.INVALID_PARAMS
                val adType = AdFormat.OPEN
                requestNewAd()
                AbstractAdsEncoder.reportLoadFailure(20, adType, error)
                return
            }
            openAd = MaxAppOpenAd(adUnitId, appContext)
            openAdCopy = openAd!!
            openAdCopy.setRevenueListener(MaxRevenueListener(this, 8))
            openAdCopy.setListener(AdListenerAdapter(this, 1))
            openAdCopy.loadAd()
        } catch (e: Exception) {
            val error = AdError2.LOAD_EXCEPTION
            val adType = AdFormat.OPEN
            requestNewAd()
            AbstractAdsEncoder.reportLoadFailure(20, adType, error)
        }
    }

    /**
     * 销毁开屏广告，统一释放资源
     */
    override fun destroy() {
        // After this, openAd is null, so showAd() fails with NOT_READY until load() runs again.
        openAd?.let {
            it.destroy()
            openAd = null
        }
    }
    /**
     * Passing null to the load callback signals that no ad is available.
     */
    override fun requestNewAd() {
        loadCallback?.invoke(null)
    }

    override fun releaseResources() {
        // Reports a failed show with both flags false and -1 as the network.
        this.listener?.onShowResult(false, false, -1)
    }

    /**
     * Reports a successful show, carrying the ad's reward flag and network ID.
     */
    override fun resetAdState(adInfo: AdInfo) {
        listener?.onShowResult(true, adInfo.rewarded, adInfo.networkId)
    }


}
