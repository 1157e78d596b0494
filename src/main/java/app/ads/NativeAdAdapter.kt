/*
 * Loads TopOn native ads through one ATNative per adapter and shows them either full screen or
 * inside a container supplied by the caller. load() reads platformId, adUnitId and topon_ad_index
 * from the position map, creates the loader if there is none and starts a request; any skipped or
 * failed load answers the callback with null through requestNewAd(). showAd() hands the loader,
 * the ad and currentAd to WzNativeFullActivity's static fields and starts that activity.
 * createAdView() instead inflates wz_native_view, fills it from the ad's material and registers it
 * with the SDK. Both show paths need AdGlobals.reportStarted and a loader holding an ad; destroy()
 * drops the ad, the loader and pending handler messages.
 */
package app.ads

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.anythink.core.api.ATSDK
import com.anythink.core.api.IATThirdPartyMaterial
import com.anythink.nativead.api.ATNative
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativeImageView
import com.anythink.nativead.api.ATNativePrepareInfo
import com.anythink.nativead.api.NativeAd
import com.mitavio.adwz.internal.ui.WzNativeFullActivity
import com.talrarel.mahjong.puzzle.tower.MahjongTowerPuzzleSingleActivity
import com.talrarel.mahjong.puzzle.tower.R
import com.galvarix.widget.RoundImageView

import java.util.LinkedHashMap

import app.ads2.AbstractAdsEncoder
import app.ads.model.AdError2
import app.ads.model.AdFormat
import app.ads.model.AdInfo
import app.ads.model.AdShowListener
import app.ads.model.AdErrorFactory

/**
 * 加载并展示 TopOn 原生广告
 */
class NativeAdAdapter : AdDisplayController() , AdViewLoader {

    /**
     * Set by showAd; releaseResources and resetAdState send the show outcome to it.
     */
    var showListener: AdShowListener? = null
    /**
     * Callback from the latest load; requestNewAd invokes it with null to signal that no ad came.
     */
    var loadCallback: ResultCallback? = null

    /**
     * Read from the position map; a value of -1 makes load stop with INVALID_PARAMS.
     */
    var platformId: Int = 0
    var adUnitId: String? = null

    /**
     * Created on the first load that has a usable context and reused by later loads until destroy
     * clears it; both show paths take their ad from it.
     */
    var nativeLoader: ATNative? = null
    var nativeAd: NativeAd? = null
    /**
     * Cast straight to Int, so a missing or non-Int topon_ad_index throws and load falls into its
     * catch.
     */
    var topOnAdIndex: Int = 0

    /**
     * Shows the loaded ad full screen: it checks initialization, the loader, the ad, and that the
     * ad is self-rendered with material. Then it passes everything to WzNativeFullActivity and
     * starts it. Each failed check calls handleShowFailure and returns without starting the
     * activity.
     */
    override fun showAd(activity: AppCompatActivity, scene: String, adInfo: AdInfo?, adFormat: AdFormat, showListener: AdShowListener?) {
        this.showListener = showListener
        // currentAd may be null, in which case scene and format are not recorded and the material
        // check below fails the show.
        currentAd?.sceneName = scene
        currentAd?.showFormat = adFormat
        if (!AdGlobals.reportStarted.get()) {
            handleShowFailure(AdError2.NOT_INITIALIZED, adFormat,currentAd)
            return
        }
        // This unit's reviewedContent entry is removed before any check, so it is cleared even
        // when the show then fails.
        AdUtils.reviewedContent.remove(adUnitId)

        if (nativeLoader == null) {
            handleShowFailure(AdErrorFactory.create(1009, "error info, atNative" + nativeLoader),adFormat,currentAd)
            return
        }
        // Takes the ad from the loader; the show fails with 1009 if the loader has none.
        nativeAd = nativeLoader?.nativeAd
        if (nativeAd == null) {
            handleShowFailure(AdErrorFactory.create(1009, "error info, nativeAd" + nativeAd),adFormat,currentAd)
            return
        }

        AdUtils.isAdmobSource(nativeLoader?.checkAdStatus()?.atTopAdInfo?.extInfoMap)

        nativeAd?.let {
            // Only a self-rendered ad that has material can go to the full-screen activity, and
            // currentAd must exist because it is passed on with !!.
            if (it.isNativeExpress || it.adMaterial == null || currentAd == null) {
                handleShowFailure(AdErrorFactory.create(1009, "error info, it.isNativeExpress" + it.isNativeExpress + " it.adMaterial:" + it.adMaterial+" wzAdInfo:"+currentAd),adFormat,currentAd)
                return
            }
            startShow(activity,adFormat,currentAd)

            // Values reach the activity through static fields rather than the Intent, so all of
            // them must be assigned before startActivity.
            WzNativeFullActivity.nativeCallback = NativeFullActivityCallback(5, this,adFormat)
            WzNativeFullActivity.atNativeLoader = nativeLoader!!
            WzNativeFullActivity.nativeAd = it
            WzNativeFullActivity.shownAdInfo = currentAd!!
            // A MAX ad left there by an earlier show would win over this one.
            WzNativeFullActivity.maxAd = null
            activity.startActivity(Intent(activity, WzNativeFullActivity::class.java))
        }?:let {
            handleShowFailure(AdErrorFactory.create(1010, "nativeAd:"+nativeAd),adFormat,currentAd)
        }
    }

    /**
     * Starts a native ad request; the outcome arrives later through NativeNetworkListenerAdapter,
     * not through a return value. Every early exit or exception answers the callback with null.
     */
    override fun load(
        adPosition : java.util.HashMap<String, Any?>,
        resultCallback: ResultCallback
    ) {
        this.loadCallback = resultCallback
        // Before initialization the callback gets null, but unlike the invalid-parameter path no
        // load failure is reported.
        if (!AdGlobals.reportStarted.get()){
            //初始化未结束，禁止加载
            requestNewAd()
            return
        }
        try {
            val context: Context? = AdGlobals.getAppContext()
            // The as Int casts throw if the key is missing or holds another type; the catch below
            // turns that into a 1003 error.
            platformId =adPosition["platformId"] as Int
            adUnitId = adPosition["adUnitId"]?.toString()
            topOnAdIndex = adPosition["topon_ad_index"] as Int

            // Example: with platformId -1 or a null adUnitId, this branch reports INVALID_PARAMS
            // under code 26 and no request is made.
            if (context == null || platformId == -1 || adUnitId.isNullOrEmpty()){
                requestNewAd()
                AbstractAdsEncoder.reportLoadFailure(26, AdFormat.NATIVE,AdError2.INVALID_PARAMS)
                return
            }
            //初始化AdUtils，更新禁止平台信息
            if (!AdUtils.forbidListApplied) {
                // The flag is set in the same step, so the forbidden network list goes to ATSDK
                // only once while the flag stays true.
                AdUtils.forbidListApplied = true
                ATSDK.setForbidNetworkFirmIdList(ForbiddenNetworkIds.ids)
            }
            //同一个adUnitId保证同一个实例（单例）
            if (null == nativeLoader) {
                // The loader is bound to the adUnitId of the load that created it; later loads
                // reuse it even if their position names another unit.
                nativeLoader = ATNative(context, adUnitId, NativeNetworkListenerAdapter(this))
                nativeLoader?.setAdSourceStatusListener(AdSourceStatusTracker(1))
            }
            // If the loader has no ready ad, the unit's reviewedContent entry is cleared before
            // the next request.
            if (nativeLoader?.checkAdStatus()?.let {
                    !it.isReady
                } == true){
                AdUtils.reviewedContent.remove(adUnitId)
            }

            // An empty map is passed, so the request carries no local extras.
            val localExtra : MutableMap<String, Any> = LinkedHashMap()
            nativeLoader?.setLocalExtra(localExtra)
            nativeLoader?.makeAdRequest()
        }catch (e: java.lang.Exception){
            // Exceptions, including failed casts, report code 1003 with the exception message or a
            // default text, and answer the callback with null.
            val adError = AdErrorFactory.create(1003, e.message ?: "load exception")
            requestNewAd()
            AbstractAdsEncoder.reportLoadFailure(26, AdFormat.NATIVE,adError)
        }
    }


    /**
     * Renders the loaded ad into adContainer and returns this adapter as the AdInstance, or
     * returns null after reporting a failure. Unlike showAd, it sets event and dislike listeners
     * on the ad and calls startShow before checking whether the ad is express or lacks material.
     */
    override fun createAdView(activity: MahjongTowerPuzzleSingleActivity, adContainer: FrameLayout, scene: String, adFormat: AdFormat,adViewCallback: BannerContainer?): AdInstance? {
        currentAd?.sceneName = scene
        currentAd?.showFormat = adFormat
        this.bannerContainer = adViewCallback

        if (!AdGlobals.reportStarted.get()) {
            handleShowFailure(AdError2.NOT_INITIALIZED, adFormat,currentAd)
            return null
        }
        try {
            AdUtils.reviewedContent.remove(adUnitId)

            if (nativeLoader == null) {
                handleShowFailure(AdErrorFactory.create(1009, "error info, atNative" + nativeLoader),adFormat,currentAd)
                return null
            }
            nativeAd = nativeLoader?.nativeAd
            if (nativeAd == null) {
                handleShowFailure(AdErrorFactory.create(1009, "error info, nativeAd" + nativeAd),adFormat,currentAd)
                return null
            }

            startShow(activity,adFormat,currentAd)

            AdUtils.isAdmobSource(nativeLoader?.checkAdStatus()?.atTopAdInfo?.extInfoMap)

            // The container is cleared and made visible before the material check, so a rejected
            // ad leaves it empty but visible.
            adContainer.removeAllViews()
            adContainer.visibility = View.VISIBLE

            // Ad events and dislike actions are routed back to this adapter; only this path
            // registers them.
            nativeAd!!.setNativeEventListener(NativeEventAdapter(this))
            nativeAd!!.setDislikeCallbackListener(NativeDislikeAdapter(this))


            nativeAd!!.let {ntAd->
                if (ntAd.isNativeExpress || ntAd.adMaterial == null || activity == null) {
                    handleShowFailure(AdErrorFactory.create(1009, "error info, it.isNativeExpress" + ntAd.isNativeExpress + " it.adMaterial:" + ntAd.adMaterial+" context:"+activity),adFormat,currentAd)
                    return null
                }
                try {
                    val layoutInflater = LayoutInflater.from(activity)
                    // Inflated without a parent; it is added to atNativeAdView further down.
                    val view = layoutInflater.inflate(R.layout.wz_native_view, null)
                    val cl_container = view.findViewById<ConstraintLayout>(R.id.cl_container)
                    val titleTv = view.findViewById<TextView>(R.id.title_text_view1)
                    val bodyTv = view.findViewById<TextView>(R.id.body_text_view1)
                    val actionBtn = view.findViewById<Button>(R.id.cta_button1)
                    val adLogoLayout = view.findViewById<FrameLayout>(R.id.fl_icon_container)
                    val imageView = view.findViewById<RoundImageView>(R.id.icon_image_view1)
                    val mediaViewLayout = view.findViewById<FrameLayout>(R.id.media_view_container1)

                    // The layout's own icon view stays hidden; any icon is placed in
                    // fl_icon_container instead.
                    imageView.visibility = View.GONE

                    //如果您使用的是 ConstraintLayout 布局，请先创建 ATNativeAdView，并在适当的时候将其添加到布局中，再针对其调用 prepare。
                    val atNativeAdView = ATNativeAdView(activity)
                    val layoutParams = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    layoutParams.addRule(RelativeLayout.END_OF)
                    // Cleared again so that the container holds only the new ATNativeAdView.
                    adContainer!!.removeAllViews()
                    adContainer!!.addView(atNativeAdView,layoutParams)

                    val nativePrepareInfo = ATNativePrepareInfo()
                    val adMaterial: IATThirdPartyMaterial = ntAd.adMaterial
                    // Only elements that actually get content are added, so empty elements are
                    // never clickable.
                    val clickViews: MutableList<View> = java.util.ArrayList()
                    val title = adMaterial.title
                    // Title, description and CTA follow the same rule: non-empty text is set,
                    // registered with the prepare info, made clickable and shown; null or empty
                    // text hides the view.
                    if (titleTv != null) {
                        if (title != null && title.length > 0) {
                            titleTv.text = title
                            nativePrepareInfo.setTitleView(titleTv)
                            clickViews.add(titleTv)
                            titleTv.visibility = View.VISIBLE
                        } else {
                            titleTv.visibility = View.GONE
                        }
                    }
                    val desc = adMaterial.descriptionText
                    if (bodyTv != null) {
                        if (desc != null && desc.length > 0) {
                            bodyTv.text = desc
                            nativePrepareInfo.setDescView(bodyTv)
                            clickViews.add(bodyTv)
                            bodyTv.visibility = View.VISIBLE
                        } else {
                            bodyTv.visibility = View.GONE
                        }
                    }
                    val cta = adMaterial.callToActionText
                    if (actionBtn != null) {
                        if (cta != null && cta.length > 0) {
                            actionBtn.text = cta
                            nativePrepareInfo.setCtaView(actionBtn)
                            clickViews.add(actionBtn)
                            actionBtn.visibility = View.VISIBLE
                        } else {
                            actionBtn.visibility = View.GONE
                        }
                    }
                    val adIconView = adMaterial.adIconView
                    val iconImageUrl = adMaterial.iconImageUrl
                    // An icon view from the SDK wins over the icon URL; with neither, the area
                    // becomes INVISIBLE rather than GONE, so it still takes up its space.
                    if (adLogoLayout != null) {
                        adLogoLayout.removeAllViews()
                        val iconImageView = ATNativeImageView(activity)
                        if (adIconView != null) {
                            adLogoLayout.addView(adIconView)
                            nativePrepareInfo.setIconView(adIconView)
                            clickViews.add(adIconView)
                            adLogoLayout.visibility = View.VISIBLE
                        } else if (iconImageUrl != null && !TextUtils.isEmpty(iconImageUrl)) {
                            adLogoLayout.addView(iconImageView)
                            iconImageView.setImage(iconImageUrl)
                            nativePrepareInfo.setIconView(iconImageView)
                            clickViews.add(iconImageView)
                            adLogoLayout.visibility = View.VISIBLE
                        } else {
                            adLogoLayout.visibility = View.INVISIBLE
                        }
                    }

                    // 媒体视图放入新建的容器，再把容器加入布局中的媒体区域
                    val mediaLayout = FrameLayout(activity)
                    // The new mediaLayout is passed in as the parent for the media view that the
                    // material builds.
                    val mediaView: View? = adMaterial.getAdMediaView(mediaLayout)
                    val mediaLp = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    mediaLayout.removeAllViews()
                    // The SDK media view wins over the main image URL; only the image path calls
                    // setMainImageView, while the media view is only added as clickable.
                    if (mediaView != null) {
                        // A View can have only one parent, so a media view that is already
                        // attached elsewhere is detached before it is added here.
                        if (mediaView.parent != null) {
                            (mediaView.parent as ViewGroup?)!!.removeView(mediaView)
                        }
                        mediaLp.gravity = Gravity.CENTER
                        mediaView.setLayoutParams(mediaLp)
                        mediaLayout.addView(mediaView, mediaLp)
                        clickViews.add(mediaView)
                        mediaLayout.visibility = View.VISIBLE
                    } else if (adMaterial.mainImageUrl != null && !TextUtils.isEmpty(adMaterial.mainImageUrl)) {
                        val mainImageView = ATNativeImageView(activity)
                        mainImageView.setImage(adMaterial.mainImageUrl)
                        mainImageView.layoutParams = mediaLp
                        mediaLayout.addView(mainImageView, mediaLp)
                        nativePrepareInfo.setMainImageView(mainImageView)
                        clickViews.add(mainImageView)
                        mediaLayout.visibility = View.VISIBLE
                    } else {
                        // With neither media nor image, the wrapper is hidden but is still added
                        // to the media area below.
                        mediaLayout.removeAllViews()
                        mediaLayout.visibility = View.GONE
                    }

                    val adChoicesIconParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    adChoicesIconParams.gravity = Gravity.CENTER
                    if (mediaViewLayout != null) {
                        mediaViewLayout.addView(mediaLayout, adChoicesIconParams)
                    }

                    //[OPTIONL]如果您想设置可点击区域,请务必使用以下的方法
                    nativePrepareInfo.setClickViewList(clickViews);

                    // The filled layout has to be inside atNativeAdView before the render and
                    // prepare calls that follow.
                    atNativeAdView.addView(view)

                    //[Required]最后一步：渲染自渲染广告View；并根据NativePrepareInfo设置properties。
                    ntAd.renderAdContainer(atNativeAdView, view)
                    // prepare receives the views and click list gathered in nativePrepareInfo;
                    // returning this tells the caller the view was built.
                    ntAd.prepare(atNativeAdView, nativePrepareInfo)

                    return this
                }catch (t: Throwable){
                    // Any Throwable while building reports 1009 and falls through to return null;
                    // the container keeps whatever had already been added.
                    handleShowFailure(AdErrorFactory.create(1009, "error:"+t.message),adFormat,currentAd)
                }
            }
        }catch (e: java.lang.Exception){
            handleShowFailure(AdErrorFactory.create(1009, "error:"+e.message),adFormat,currentAd)
        }

        return null
    }

    /**
     * Destroys the ad, detaches both listeners and nulls the loader, so the next load builds a new
     * ATNative; pending handler messages and the banner container are dropped too.
     */
    override fun destroy() {
        nativeAd?.destory()
        nativeAd = null

        nativeLoader?.setAdListener(null)
        nativeLoader?.setAdSourceStatusListener(null)
        nativeLoader = null

        handler.removeCallbacksAndMessages(null)

        bannerContainer = null
    }

    /**
     * Every skipped or failed load in this class ends by answering the callback with null here.
     */
    override fun requestNewAd() {
        loadCallback?.invoke(null)
    }

    /**
     * Does nothing for native ads.
     */
    override fun grantReward() {

    }

    /**
     * Reports a show that did not succeed, with no reward and network id -1.
     */
    override fun releaseResources() {
        showListener?.onShowResult(false,false,-1)
    }

    /**
     * Reports a successful show, using the reward flag and network id from adInfo.
     */
    override fun resetAdState(adInfo: AdInfo) {
        showListener?.onShowResult(true,adInfo.rewarded,adInfo.networkId)
    }
}
