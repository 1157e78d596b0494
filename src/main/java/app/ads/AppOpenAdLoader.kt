package app.ads

import androidx.appcompat.app.AppCompatActivity
import app.ads2.AbstractAdsEncoder
import app.ads.model.AdFormat
import com.talrarel.mahjong.puzzle.tower.GameListener
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.delay

class AppOpenAdLoader(
    private val kind: Int,
    private val target: Any
) {
    /**
     * Kind 0 returns the awaited result. Any other kind needs an AppCompatActivity target and
     * returns Unit after the show request.
     */
    suspend fun run(): Any? {
        // 0：等待任务结果；其余：延迟后展示开屏广告
        if (kind == 0) return (target as Deferred<*>).await()

        // The show request waits retryIntervalMs first.
        delay(AdGlobals.retryIntervalMs)
        val activity = target as AppCompatActivity
        val excludedNetworkId = TimingConstants.lastNetworkId
        val callback = GameListener(23)
        val format = AdFormat.OPEN

        AbstractAdsEncoder.reportShouldShow(format, "app_open")
        AdReporter.reportShowRequest(
            when (AdCache.INSTANCE.getBest(AdDisplayer.FORMAT)) {
                null -> 0
                else -> 1
            },
            when (AdSdkHolder.instance.enabled) {
                true -> 1
                else -> 0
            },
            "app_open",
            format
        )
        AdDisplayer.show(activity, "app_open", excludedNetworkId, callback)
        return Unit
    }
}
