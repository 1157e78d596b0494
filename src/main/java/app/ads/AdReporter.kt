/*
 * Builds ad analytics events and hands them to Reporter, but only when AdGlobals.config is set.
 * Show events take one of two paths by platformId. For 0 it reports coarse buckets of app uptime
 * and of the time since the last show of that format. For any other id it records the show time
 * that the 0 path later reads. Each event name joins a prefix to the format name, and its
 * properties are flattened into one comma-separated key=value string.
 */
package app.ads

import app.ads.model.AdFormat
import app.analytics.Reporter
import app.util.TimeUtils
import java.util.HashMap

object AdReporter {
    /**
     * Set on first access to the object, so uptime counts from then, not from process start.
     */
    val startTime = System.currentTimeMillis()
    /**
     * A missing entry means this format has not yet passed through the non-zero platformId path.
     */
    val lastShownTimes = HashMap<AdFormat, Long>()
    
    @Volatile
    var lastShowTime = -1L
    
    @Volatile
    var lastLoadTime = -1L

    /**
     * For example, buildKey("onShowRequest", "INTERSTITIAL") gives "onShowRequest_INTERSTITIAL".
     */
    fun buildKey(prefix: String, format: String): String = "${prefix}_${format}"

    /**
     * 报告广告展示事件
     */
    fun reportShowEvent(
        platformId: Int,
        networkId: Int,
        adUnitId: String,
        adType: AdFormat
    ) {
        if (platformId == 0) {
            // 计算 crew（应用启动至今的秒数，15 秒及以上按 15/20/25/30 分档，最大 30）
            val appRunningTime = TimeUtils.toSeconds((System.currentTimeMillis() - startTime) / 1000.0).toInt()
            // Below 15 the exact second count is kept: 12 stays 12, 27 becomes 25 and 95 becomes
            // 30.
            val crew = when {
                appRunningTime >= 30 -> 30
                appRunningTime >= 25 -> 25
                appRunningTime >= 20 -> 20
                appRunningTime >= 15 -> 15
                else -> appRunningTime
            }
            
            // 计算距离上一次展示的秒数（分档，最大 60；未展示过为 0）
            val lastShownTime = lastShownTimes[adType] ?: 0L
            // Buckets run up to 60: 47 seconds gives 40, 12 stays 12 and 300 gives 60.
            val secondsSinceLastShow = if (lastShownTime == 0L) 0 else {
                val seconds = TimeUtils.toSeconds((System.currentTimeMillis() - lastShownTime) / 1000.0).toInt()
                when {
                    seconds >= 60 -> 60
                    seconds >= 50 -> 50
                    seconds >= 40 -> 40
                    seconds >= 30 -> 30
                    seconds >= 25 -> 25
                    seconds >= 20 -> 20
                    seconds >= 15 -> 15
                    else -> seconds
                }
            }
            
            val properties = arrayListOf(
                "a" to adUnitId,
                "b" to networkId.toString(),
                "c" to crew.toString(),
                "d" to secondsSinceLastShow.toString()
            )

            sendEvent(buildKey("onShouldShowB", adType.name), properties)
        } else {
            // Only this branch stamps the time, so the platformId 0 path measures from the last
            // non-zero report of the same format.
            lastShownTimes[adType] = System.currentTimeMillis()
            val properties = arrayListOf(
                "a" to adUnitId,
                "b" to platformId.toString(),
                "c" to networkId.toString()
            )

            sendEvent(buildKey("onShouldShowA", adType.name), properties)
        }
    }

    /** A show request of the game: whether an ad was cached (1/0) and ads are enabled (1/0). */
    fun reportShowRequest(hasCache: Int, enabled: Int, key: String, format: AdFormat) {
        sendEvent(buildKey("onShowRequest", format.name), arrayListOf("a" to key, "b" to hasCache.toString(), "c" to enabled.toString()))
    }

    fun sendEvent(eventName: String, properties: ArrayList<Pair<String, String>>) {
        val eventJson = com.google.gson.JsonObject()
        eventJson.addProperty("uiem", "ad_test")
        eventJson.addProperty("timestamp", System.currentTimeMillis())
        eventJson.addProperty("qgsp", eventName)
        
        val detailsBuilder: StringBuilder = StringBuilder()
        properties.forEach { (key, value) ->
            detailsBuilder.append(key).append('=').append(value).append(',')
        }
        var details: String = detailsBuilder.toString()
        // Drops the trailing comma, so [a to x, b to 1] gives "a=x,b=1"; an empty list leaves
        // details empty.
        if (details.endsWith(',')) {
            details = details.substring(0, details.length - 1)
        }
        eventJson.addProperty("bhei", details)

        // Without config the event is still built but is never sent.
        if (AdGlobals.config != null) {
            Reporter.sendEvent(null, eventJson)
        }
    }
}
