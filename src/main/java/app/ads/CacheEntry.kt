/*
 * Pairs an AdInfo with its AdInstance, using value equality and a hash over both fields so equal
 * pairs match in sets and map keys.
 */
package app.ads

import app.ads.model.AdInfo

/**
 * 广告缓存Bean
 * 用于存储广告信息和对应的加载对象
 */
class CacheEntry(
    @JvmField val adInfo: AdInfo,
    @JvmField val loadBean: AdInstance
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CacheEntry) return false
        return adInfo == other.adInfo && loadBean == other.loadBean
    }

    override fun hashCode(): Int {
        var result = adInfo.hashCode()
        result = 31 * result + loadBean.hashCode()
        return result
    }

    override fun toString(): String {
        return "WzCacheBean(adInfo=$adInfo, loadBean=$loadBean)"
    }
}
