package app.ads

import app.ads.model.AdError2
import app.ads.model.AdFormat
import app.ads.model.AdInfo
import kotlinx.coroutines.delay

/**
 * 等待 4 秒，若仍未上报结果则按展示失败处理
 */
suspend fun retryCoroutine(
    controller: AdDisplayController,
    adType: AdFormat?,
    adInfo: AdInfo?
) {
    delay(4000)
    // If a result was reported within 4000 ms nothing happens. Otherwise the show counts as failed
    // with SHOW_TIMEOUT.
    if (controller.resultReported.get()) {
        return
    }

    controller.handleShowFailure(AdError2.SHOW_TIMEOUT, adType, adInfo)
}
