/*
 * Shows an already loaded native ad full screen, taking its loader, ad and callback from static
 * companion fields that must be set before the activity starts. onCreate hides the system bars,
 * inflates the container and renders through the first branch whose pair of fields is set. The MAX
 * pair renders through a view binder, while the ATNative pair fills the shared fullscreen layout
 * by hand and passes it to prepare. A failed render reports onShowFailed and finishes, and with
 * neither pair set NOT_READY is reported. adRendered marks success, and onDestroy reports onClosed
 * with shownAdInfo only in that case.
 */
package com.mitavio.adwz.internal.ui

import android.os.Bundle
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
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

import com.anythink.nativead.api.ATNative
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativeImageView
import com.anythink.nativead.api.ATNativePrepareInfo
import com.anythink.nativead.api.NativeAd
import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.talrarel.mahjong.puzzle.tower.R
import com.galvarix.widget.RoundImageView

import app.ads.NativeAdAdapter
import app.ads.NativeDislikeAdapter
import app.ads.NativeEventAdapter
import app.ads.NativeFullActivityCallback

import app.ads.model.AdError2
import app.ads.model.AdInfo

import app.ads.model.AdErrorFactory

class WzNativeFullActivity : AppCompatActivity()  {
    /**
     * Set to true only at the end of a successful render branch; onDestroy reads it to decide
     * whether to report a close.
     */
    @JvmField
    var adRendered = false
    /**
     * Static handoff slots shared by all instances; they outlive the activity, and nothing in this
     * class clears them.
     */
    companion object {
        @JvmField
        var nativeCallback: NativeFullActivityCallback? = null
        @JvmField
        var shownAdInfo: AdInfo? = null
        @JvmField
        var maxNativeAdLoader: MaxNativeAdLoader? = null
        @JvmField
        var maxAd: MaxAd? = null
        @JvmField
        var atNativeLoader: ATNative? = null
        @JvmField
        var nativeAd: NativeAd? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fullscreen bar flags, applied through the controller for the running API level
        // The same block runs again in onResume, so the bar flags are reapplied whenever the
        // activity returns to the foreground.
        WindowCompat.getInsetsController(window, window.decorView)?.hide(WindowInsetsCompat.Type.systemBars())

        setContentView(R.layout.wz_activity_native_full)

        val adViewContainer: FrameLayout = findViewById(R.id.fl_container)

        when{
            // Checked first, so when both the MAX and the ATNative fields are set, the MAX ad is
            // shown.
            maxAd != null && maxNativeAdLoader != null ->{
                try {
                    adViewContainer.removeAllViews()
                    // Maps the fullscreen layout's view ids to the ad's asset slots; the ATNative
                    // branch inflates the same layout by hand.
                    val binder = MaxNativeAdViewBinder.Builder(R.layout.wz_native_view_fullscreen)
                        .setTitleTextViewId(R.id.title_text_view)
                        .setBodyTextViewId(R.id.body_text_view)
                        .setStarRatingContentViewGroupId(R.id.star_rating_view)
                        .setAdvertiserTextViewId(R.id.advertiser_text_view)
                        .setIconImageViewId(R.id.icon_image_view)
                        .setMediaContentViewGroupId(R.id.media_view_container)
                        .setOptionsContentViewGroupId(R.id.options_view)
                        .setCallToActionButtonId(R.id.cta_button)
                        .build()
                    val maxNativeAdView = MaxNativeAdView(binder, this)

                    // Add MAX ad to the view.
                    maxNativeAdLoader?.render(maxNativeAdView, maxAd)

                    adViewContainer.addView(maxNativeAdView)
                    adRendered = true
                } catch (e: Exception){
                    // Reports code 1006 with the exception message, or an empty string when there
                    // is none; the return skips the close-button setup because the activity is
                    // already finishing.
                    nativeCallback?.onShowFailed(AdErrorFactory.create(1006, e.message ?: ""))
                    finish()
                    return
                }
            }

            atNativeLoader != null && nativeAd != null -> {
                // Any exception in this branch, including a null callback or a controller that is
                // not a NativeAdAdapter in the forced cast, ends in onShowFailed and finish.
                try {
                    // Set event listener
                    val owner = nativeCallback!!.controller as NativeAdAdapter
                    // Both listeners wrap the same adapter, so ad events and dislike actions reach
                    // one owner.
                    nativeAd?.setNativeEventListener(NativeEventAdapter(owner))
                    nativeAd?.setDislikeCallbackListener(NativeDislikeAdapter(owner))

                    val inflater = LayoutInflater.from(this)
                    // Inflated without a parent, so the root's layout attributes take effect only
                    // once it is added to mATNativeAdView.
                    val adView = inflater.inflate(R.layout.wz_native_view_fullscreen, null)

                    // View binding
                    val mainContainer : ConstraintLayout = adView.findViewById(R.id.cl_container)
                    val nativeAdTitleText: TextView? = adView.findViewById(R.id.title_text_view)
                    val nativeAdDescText: TextView? = adView.findViewById(R.id.body_text_view)
                    val actionButton: Button? = adView.findViewById(R.id.cta_button)
                    val nativeAdIconImageLayout: FrameLayout? = adView.findViewById(R.id.fl_icon_container)
                    val adIconImage: RoundImageView = adView.findViewById(R.id.icon_image_view)
                    val mediaView: FrameLayout? = adView.findViewById(R.id.media_view_container)

                    val mATNativeAdView = ATNativeAdView(this)

                    // The bound icon image view is hidden; in this branch the icon goes into
                    // fl_icon_container instead.
                    adIconImage.visibility = View.GONE

                    //Add AdView
                    val rlParams =
                        RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    rlParams.addRule(RelativeLayout.CENTER_IN_PARENT)
                    adViewContainer.removeAllViews()
                    adViewContainer.addView(mATNativeAdView, rlParams)

                    // AnyThink native ad render
                    val atPrepareInfo = ATNativePrepareInfo()

                    val adMaterial = nativeAd!!.adMaterial
                    // Collects every asset view that gets filled and becomes the prepare info's
                    // click list, so only assets that are shown can be clicked.
                    val clickViews = ArrayList<View>()

                    // ad title
                    val adTitle = adMaterial.title
                    nativeAdTitleText?.let {
                        // Every text asset follows this rule: null or empty hides the view;
                        // otherwise the view is filled, registered with the prepare info and added
                        // to the click list.
                        if (adTitle == null || adTitle.isEmpty()) {
                            it.visibility = View.GONE
                        } else {
                            it.text = adTitle
                            atPrepareInfo.setTitleView(it)
                            clickViews.add(it)
                            it.visibility = View.VISIBLE
                        }
                    }

                    // ad description
                    val adDescription = adMaterial.descriptionText
                    nativeAdDescText?.let {
                        if (adDescription == null || adDescription.isEmpty()) {
                            it.visibility = View.GONE
                        } else {
                            it.text = adDescription
                            atPrepareInfo.setDescView(it)
                            clickViews.add(it)
                            it.visibility = View.VISIBLE
                        }
                    }

                    // button text
                    val buttonText = adMaterial.callToActionText
                    actionButton?.let {
                        if (buttonText == null || buttonText.isEmpty()) {
                            it.visibility = View.GONE
                        } else {
                            it.text = buttonText
                            atPrepareInfo.setCtaView(it)
                            clickViews.add(it)
                            it.visibility = View.VISIBLE
                        }
                    }

                    // Icon View and ImageView
                    val adIconView = adMaterial.adIconView
                    val iconUrl = adMaterial.iconImageUrl
                    // A view supplied by the ad takes priority over the icon URL; with neither,
                    // the container becomes INVISIBLE rather than GONE and keeps its space in the
                    // layout.
                    nativeAdIconImageLayout?.let {
                        it.removeAllViews()
                        // Created in every case but added only when the icon comes from a URL.
                        val atNativeImageView = ATNativeImageView(this)

                        if (adIconView != null) {
                            it.addView(adIconView)
                            atPrepareInfo.setIconView(adIconView)
                            clickViews.add(adIconView)
                            it.visibility = View.VISIBLE
                        } else {
                            if (iconUrl == null || TextUtils.isEmpty(iconUrl)) {
                                it.visibility = View.INVISIBLE
                            } else {
                                it.addView(atNativeImageView)
                                atNativeImageView.setImage(iconUrl)
                                atPrepareInfo.setIconView(atNativeImageView)
                                clickViews.add(atNativeImageView)
                                it.visibility = View.VISIBLE
                            }
                        }
                    }

                    // media
                    val mediaContainer = FrameLayout(this)

                    // Media view supplied by the ad
                    val mediaView1 = adMaterial.getAdMediaView(mediaContainer)
                    val mediaWidth = FrameLayout.LayoutParams.MATCH_PARENT
                    val mediaHeight = FrameLayout.LayoutParams.WRAP_CONTENT
                    val mediaViewParams = FrameLayout.LayoutParams(mediaWidth, mediaHeight)
                    mediaContainer.removeAllViews()

                    if (mediaView1 != null) {
                        // A view can have only one parent, so the ad's media view is detached from
                        // any earlier parent before addView, which would otherwise throw.
                        if (mediaView1.parent != null) {
                            (mediaView1.parent as ViewGroup).removeView(mediaView1)
                        }
                        mediaViewParams.gravity = Gravity.CENTER

                        mediaView1.layoutParams = mediaViewParams
                        mediaContainer.addView(mediaView1, mediaViewParams)

                        // Unlike the main image below, the media view only joins the click list
                        // and is not set on the prepare info.
                        clickViews.add(mediaView1)
                        mediaContainer.visibility = View.VISIBLE
                    } else {  // Media-Image
                        // Used when the ad gives no media view: the main image is loaded from its
                        // URL, and with no URL the wrapper is hidden.
                        val mainImageUrl = adMaterial.mainImageUrl
                        if (mainImageUrl != null && !TextUtils.isEmpty(mainImageUrl)) {
                            val mainImageView = ATNativeImageView(this)
                            mainImageView.setImage(mainImageUrl)
                            mainImageView.layoutParams = mediaViewParams
                            mediaContainer.addView(mainImageView, mediaViewParams)
                            atPrepareInfo.mainImageView = mainImageView

                            clickViews.add(mainImageView)
                            mediaContainer.visibility = View.VISIBLE
                        } else {
                            mediaContainer.removeAllViews()
                            mediaContainer.visibility = View.GONE
                        }
                    }

                    val params =
                        FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    params.gravity = Gravity.CENTER
                    // The wrapper goes into media_view_container; if the layout lacks that view,
                    // the safe call skips it and no media is shown.
                    mediaView?.addView(mediaContainer, params)

                    atPrepareInfo.clickViewList = clickViews

                    // adView is placed inside the ATNativeAdView before renderAdContainer and
                    // prepare, and both calls take the two views together.
                    mATNativeAdView.addView(adView)

                    nativeAd!!.renderAdContainer(mATNativeAdView, adView)

                    nativeAd!!.prepare(mATNativeAdView, atPrepareInfo)

                    adRendered = true
                } catch (e: Exception){
                    nativeCallback?.onShowFailed(AdErrorFactory.create(1006, e.message ?: ""))
                    finish()
                }
            }


            else -> {
                // Neither loader-and-ad pair is set, so there is nothing to render.
                nativeCallback?.onShowFailed(AdError2.NOT_READY)
                finish()
            }
        }
        // Reached after a successful render and after the ATNative catch; the button only
        // finishes, and onDestroy then decides whether to report the close.
        val closeBtnView: Button = findViewById(R.id.close_button)
        closeBtnView.setOnClickListener {
            finish()
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        if (adRendered) {
            shownAdInfo?.let {
                // Both conditions are needed: nothing is sent when the ad was not rendered or
                // shownAdInfo is null.
                nativeCallback?.onClosed(it)
            }
        }
    }
    override fun onResume() {
        super.onResume()
        WindowCompat.getInsetsController(window, window.decorView)?.hide(WindowInsetsCompat.Type.systemBars())
    }
}
