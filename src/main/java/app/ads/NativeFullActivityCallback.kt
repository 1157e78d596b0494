package app.ads

import app.ads.model.AdError2
import app.ads.model.AdFormat
import app.ads.model.AdInfo

/**
 * What WzNativeFullActivity reports back to the controller that started it: kind 5 is a TopOn
 * NativeAdAdapter, kind 6 a MAX NativeAdWrapper.
 */
class NativeFullActivityCallback(val kind: Int, val controller: AdDisplayController, val format: AdFormat) {
    fun onShowFailed(error: AdError2) {
        controller.handleShowFailure(error, format, controller.currentAd)
    }

    fun onClosed(info: AdInfo) {
        controller.handleClose(info, false)
    }
}
