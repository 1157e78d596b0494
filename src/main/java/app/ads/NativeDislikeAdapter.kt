/*
 * Turns a TopOn native ad's close-button click into a close on its NativeAdAdapter, passing false,
 * but only when an AdInfo is current.
 */
package app.ads

import com.anythink.core.api.ATAdInfo
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativeDislikeListener
import app.ads.model.AdInfo

class NativeDislikeAdapter(val owner: NativeAdAdapter) : ATNativeDislikeListener() {
    override fun onAdCloseButtonClick(nativeAdView: ATNativeAdView?, adInfo: ATAdInfo) {
        owner.currentAd?.let { adInstance: AdInfo ->
            owner.handleClose(adInstance, false)
        }
    }
}
