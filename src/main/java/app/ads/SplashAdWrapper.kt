/*
 * Wraps a Topon splash ad. load validates the config, builds the ATSplashAd once with a
 * SplashAdCallbackAdapter that reports load results back into this object, and starts loading.
 * showAd needs a ready ad and places it in a view group. That is either a new FrameLayout added to
 * the activity's content view, or an existing view named by a launch-intent extra. Show outcomes
 * reach the AdShowListener stored by showAd.
 */
package app.ads

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.anythink.splashad.api.ATSplashAd
import app.ads.model.AdError2
import app.ads.model.AdFormat
import app.ads.model.AdInfo
import app.ads.model.AdShowListener
import app.ads.model.AdErrorFactory
import app.ads2.AbstractAdsEncoder
import java.util.HashMap

class SplashAdWrapper : AdDisplayController(), FullscreenAdShower {
    var splashAd: ATSplashAd? = null
    var container: ViewGroup? = null
    var adUnitId: String? = null
    var showListener: AdShowListener? = null
    var toponIndex = 0
    var resultCallback: ResultCallback? = null
    var platformId = 0
    override fun showAd(
        activity: AppCompatActivity,
        placement: String?,
        metaData: AdInfo?,
        format: AdFormat,
        listener: AdShowListener?
    ) {
        val f = AdFormat.OPEN
        currentAd?.sceneName = placement ?: ""
        currentAd?.format = f
        showListener = listener

        // Before reporting starts, every show fails with NOT_STARTED.
        if(!AdGlobals.reportStarted.get()){
            handleShowFailure(AdError2.NOT_STARTED,f,  currentAd)
            return
        }
        // The unit leaves reviewedContent before the readiness check. The next onAdLoaded for it
        // is accepted even if this show fails.
        AdUtils.reviewedContent.remove(adUnitId)
        if (splashAd != null && splashAd!!.isAdReady == true) {
            try {
                startShow(activity,f, currentAd)
                val extras = activity.intent ?: Intent()
                // An id name passed in the launch intent selects an existing container
                val showContainer: String?  = extras.getStringExtra("bAfnwxNi")
                // A null or empty extra takes this branch.
                if (TextUtils.isEmpty(showContainer)) {
                // The new container fills the width and wraps its height inside
                // android.R.id.content.
                container = FrameLayout(activity.applicationContext)

                    try {
                        val content = activity.findViewById<ViewGroup>(android.R.id.content)

                        container?.visibility = View.VISIBLE
                        content.addView(container, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    }catch (ex : Throwable) {
                        handleShowFailure(AdErrorFactory.create(1009,
                            "[Topon" + toponIndex + "] [开屏] show异常，adId：" + ex.message),f,  currentAd)
                        return
                    }
                    splashAd?.show(activity, container)
                }else {
                    val identifier = activity.resources.getIdentifier(showContainer, "id",activity.packageName)
                    // getIdentifier returns 0 for an unknown name. The show then fails with
                    // INVALID_PARAMS.
                    if(identifier <= 0){
                        handleShowFailure(AdError2.INVALID_PARAMS,f,  currentAd)
                        return
                    }
                    // A view that is not a ViewGroup leaves container null.
                    container = activity.findViewById<View>(identifier) as? ViewGroup
                    container?.visibility = View.VISIBLE
                    splashAd?.show(activity, container)
                }
            }catch (e: Exception) {
                handleShowFailure(AdErrorFactory.create(1009,
                    "[Topon" + toponIndex + "] [开屏] show异常，adId：" + e.message),f,  currentAd)
            }

        }else{
            handleShowFailure(AdError2.NOT_READY,f,  currentAd)
        }
    }

    /**
     * Hides the current container, detaches the listener and drops the ad, so the next load
     * constructs a new one.
     */
    override fun destroy() {
        container?.visibility = View.GONE
        splashAd?.setAdListener(null)
        splashAd = null
    }

    /**
     * A platformId or topon_ad_index that is not an Int throws in the cast. It is reported as 1003
     * in the catch.
     */
    override fun load(config: HashMap<String?, Any?>, callback: ResultCallback) {
        resultCallback = callback
        val f  = AdFormat.OPEN

        if(!AdGlobals.reportStarted.get()){
            requestNewAd()
            AbstractAdsEncoder.reportLoadFailure(26,f,  AdError2.NOT_STARTED)
            return
        }
        try {
            val context = AdGlobals.getAppContext()
            platformId = config["platformId"] as Int
            adUnitId = config["adUnitId"]?.toString()

            toponIndex = config["topon_ad_index"] as Int
            if (context == null || platformId == -1 || adUnitId == null || adUnitId!!.length == 0) {
                requestNewAd()
                AbstractAdsEncoder.reportLoadFailure(26,f,  AdError2.INVALID_PARAMS)
                return
            }
            if (splashAd == null) {
                // The listener is fixed at construction, so the adapter always reports to this
                // wrapper instance.
                splashAd = ATSplashAd(context, adUnitId, SplashAdCallbackAdapter(this), 20000)
                splashAd!!.setAdSourceStatusListener(AdSourceStatusTracker( 2))
                if(splashAd?.isAdReady == false) {
                    AdUtils.reviewedContent.remove(adUnitId)
                }
            }else if(!splashAd!!.isAdReady){
                AdUtils.reviewedContent.remove(adUnitId)
            }
            splashAd?.loadAd()
        }catch (ex : Exception){
            requestNewAd()
            AbstractAdsEncoder.reportLoadFailure(26,f,  AdErrorFactory.create(1003,
                ex.message?: "load exception"))
        }
    }

    /**
     * Null tells the caller the load failed. A successful load arrives through
     * SplashAdCallbackAdapter with an AdInfo.
     */
    override fun requestNewAd() {
        resultCallback?.let {
            it.invoke(null)
        }
    }

    /**
     * Splash ads grant no reward, so this is empty.
     */
    override fun grantReward() {
    }

    /**
     * Reports a failed show with network id -1. Does nothing if showAd was never called.
     */
    override fun releaseResources() {
        showListener?.onShowResult(false, false,-1)
    }

    /**
     * Reports a successful show with the ad's reward flag and network id.
     */
    override fun resetAdState(adInfo: AdInfo) {
        showListener?.onShowResult(true,  adInfo.rewarded, adInfo.networkId)
    }
}
