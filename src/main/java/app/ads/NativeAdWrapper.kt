/*
 * Wraps a MAX native ad that can be shown in two ways. showAd() passes the loaded ad, its loader,
 * the AdInfo and a callback to WzNativeFullActivity through static fields and starts it full
 * screen. createAdView() renders the ad into a given container using a fixed view binder. load()
 * builds a new MaxNativeAdLoader whose MaxNativeAdListenerAdapter stores the loaded MaxAd in
 * nativeAd, so both show paths need a finished load first. destroy() frees the ad, the loader,
 * pending handler messages and the banner container.
 */
package app.ads

import android.content.Intent
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.mitavio.adwz.internal.ui.WzNativeFullActivity
import com.talrarel.mahjong.puzzle.tower.MahjongTowerPuzzleSingleActivity
import com.talrarel.mahjong.puzzle.tower.R
import app.ads.model.AdErrorFactory
import app.ads.model.AdError2
import app.ads.model.AdFormat
import app.ads.model.AdInfo
import app.ads.model.AdShowListener
import app.ads2.AbstractAdsEncoder
import java.util.HashMap

class NativeAdWrapper : AdDisplayController(), AdViewLoader {
    var listener: AdShowListener? = null // 展示回调接口（点击、关闭、展示）
    var loadCallback: ResultCallback? = null
    var platformId = 0
    var adUnitId: String? = null  // 广告代码位ID
    var loader: MaxNativeAdLoader? = null
    var nativeAd: MaxAd? = null

    /**
     * 启动广告展示流程
     */
    override fun showAd(
        currentActivity: AppCompatActivity?,
        placement: String,
        adInfo: AdInfo?,
        adType: AdFormat,
        listener: AdShowListener?
    ) {
        // Unlike the app-open and interstitial wrappers, this one keeps the caller's adType.
        currentAd?.sceneName = placement
        currentAd?.showFormat = adType
        this.listener = listener

        //展示前检测当前广告是否由展示权限
        if (!AdGlobals.adsReady.get()) {
            handleShowFailure(
                AdError2.NOT_INITIALIZED,
                adType,
                currentAd
            )
            return
        }

        // nativeAd, loader and currentAd must all be set. load() sets the loader, and the
        // adapter's load event sets the other two.
        if (nativeAd == null || loader == null || currentAd == null) {
            handleShowFailure(
                AdError2.NOT_READY,
                adType,
                currentAd
            )
            return
        }

        try {
            startShow(currentActivity, adType, currentAd)
            val loaderCopy = loader!!
            val nativeAdCopy = nativeAd!!
            val currentAdCopy = currentAd!!
            // WzNativeFullActivity reads these static fields, so they must be set before
            // startActivity(). A later show overwrites them.
            WzNativeFullActivity.nativeCallback = NativeFullActivityCallback(6, this, adType)
            WzNativeFullActivity.maxAd = nativeAdCopy
            WzNativeFullActivity.maxNativeAdLoader = loaderCopy
            WzNativeFullActivity.shownAdInfo = currentAdCopy
            // A null activity throws here after startShow() has already run. The catch reports it
            // as error 1006.
            currentActivity!!.startActivity(
                Intent(currentActivity, WzNativeFullActivity::class.java)
            )
        } catch (e: Exception) {
            handleShowFailure(
                AdErrorFactory.create(1006, e.message ?: ""),
                adType,
                currentAd
            )
        }
    }

    override fun grantReward() {

    }

    /**
     * 启动广告实例创建与加载流程
     */
    override fun load(adParams: HashMap<String, Any?>, callback: ResultCallback) {
        this.loadCallback = callback
        // When ads are not ready, the callback only gets null. Unlike the other exits, no load
        // failure is reported.
        if (!AdGlobals.adsReady.get()) {
            requestNewAd()
            return
        }
        val loaderCopy: MaxNativeAdLoader
        try {
            val appContext = AdGlobals.getAppContext()
            platformId = adParams!!["platformId"] as Int
            adUnitId = adParams["adUnitId"]?.toString() ?: ""
            // A platformId of -1 or an empty unit ID counts as invalid, and no loader is created.
            if (appContext == null || platformId == -1 || adUnitId!!.isEmpty()) {
                val error = AdError2.INVALID_PARAMS
                requestNewAd()
                AbstractAdsEncoder.reportLoadFailure(20, AdFormat.NATIVE, error)
                return
            }
            // Each load creates a fresh loader and replaces the field, destroying the one before.
            loader?.destroy()
            loader = MaxNativeAdLoader(adUnitId, appContext)
            loaderCopy = loader!!
            loaderCopy.setRevenueListener(MaxRevenueListener(this, 7))
            loaderCopy.setNativeAdListener(MaxNativeAdListenerAdapter(this))
            loaderCopy.loadAd()
        } catch (e: Exception) {
            val error = AdError2.LOAD_EXCEPTION
            requestNewAd()
            AbstractAdsEncoder.reportLoadFailure(20, AdFormat.NATIVE, error)
        }
    }

    override fun createAdView(currentActivity: MahjongTowerPuzzleSingleActivity, adContainer: FrameLayout?, scene: String, adType: AdFormat, container:BannerContainer?) : AdInstance? {
        currentAd?.sceneName = scene
        currentAd?.showFormat = adType
        // The container is stored even when the method goes on to fail.
        this.bannerContainer = container
        if (!AdGlobals.adsReady.get()) {
            handleShowFailure(
                AdError2.NOT_INITIALIZED,
                adType,
                currentAd
            )
            return null
        }

        try {
            // The container is cleared before the readiness check, so a NOT_READY result leaves it
            // empty. A null container throws and is reported as error 1006.
            adContainer!!.removeAllViews()
            // Unlike showAd(), this path does not require currentAd to be set.
            if (nativeAd == null || loader == null) {
                handleShowFailure(
                    AdError2.NOT_READY,
                    adType,
                    currentAd
                )
                return null
            }
            startShow(currentActivity, adType, currentAd)
            // The binder maps the view IDs of the wz_native_view layout to the ad's title, body,
            // rating, advertiser, icon, media, options and call-to-action parts.
            val binder = MaxNativeAdViewBinder.Builder(R.layout.wz_native_view)
                .setTitleTextViewId(R.id.title_text_view1)
                .setBodyTextViewId(R.id.body_text_view1)
                .setStarRatingContentViewGroupId(R.id.star_rating_view1)
                .setAdvertiserTextViewId(R.id.advertiser_text_view1)
                .setIconImageViewId(R.id.icon_image_view1)
                .setMediaContentViewGroupId(R.id.media_view_container1)
                .setOptionsContentViewGroupId(R.id.options_view1)
                .setCallToActionButtonId(R.id.cta_button1)
                .build()
            val nativeAdView = MaxNativeAdView(binder, currentActivity)
            loader?.render(nativeAdView, nativeAd)
            adContainer.addView(nativeAdView)
            // Returns the wrapper itself as the AdInstance on success and null on every failure
            // path.
            return this
        } catch (e: Exception) {
            handleShowFailure(
                AdErrorFactory.create(1006, e.message?:""),
                adType,
                currentAd
            )
            return null
        }
    }

    /**
     * 释放资源
     */
    override fun destroy() {
        // The ad is destroyed through its loader, and cleared, only when both exist.
        nativeAd?.let { nativeAd ->
            loader?.let {
                it.destroy(nativeAd)
                this.nativeAd = null
            }
        }
        // The loader field keeps its reference, but with nativeAd null both show paths fail with
        // NOT_READY.
        loader?.destroy()
        listener = null
        // Drops all pending messages and callbacks on the shared handler.
        handler.removeCallbacksAndMessages(null)
        bannerContainer = null
    }

    override fun requestNewAd() {
        loadCallback?.invoke(null)
    }

    override fun releaseResources() {
        this.listener?.onShowResult(false, false, -1)
    }

    override fun resetAdState(adInfo: AdInfo) {
        listener?.onShowResult(true, adInfo.rewarded, adInfo.networkId)
    }
}
