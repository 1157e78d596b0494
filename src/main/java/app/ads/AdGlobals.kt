/*
 * Holds process-wide ad state in one object: the application, tracker and settings references,
 * atomic flags for initialization, ad readiness and reporting, the load strategy, and the timeout
 * and retry values. The flags are AtomicBoolean so callers on any thread can test and set them,
 * while the other vars are plain fields and only loadStrategy is volatile. getAppContext fills
 * application from the framework when nothing has set it, and keeps the result for later calls.
 */
package app.ads

import android.app.Application
import android.content.Context
import app.analytics.AnalyticsTracker
import app.ads.model.LoadStrategy
import app.ads.model.SdkSettings
import app.ads.model.SdkTracker
import java.util.concurrent.atomic.AtomicBoolean

object AdGlobals {
    // 应用信息
    var application: Application? = null
    
    // 配置
    var config: AnalyticsTracker? = null
    var sdkTracker: SdkTracker? = null
    var sdkSettings: SdkSettings? = null
    
    // 初始化状态（使用 AtomicBoolean 保证线程安全）
    val initialized = AtomicBoolean(false)
    
    // 广告加载状态（使用 AtomicBoolean 保证线程安全）
    val adsReady = AtomicBoolean(false)
    val reportStarted = AtomicBoolean(false)
    
    // 广告加载策略（@Volatile 保证可见性）
    @Volatile
    var loadStrategy: LoadStrategy = LoadStrategy.LOAD_STRATEGY_TOPON_SUBSTITUTE
    
    // 超时配置（默认：1000ms）
    var timeoutMs: Long = 1000L
    
    // 重试配置（默认：1次，1000ms间隔）
    var retryCount: Int = 1
    var retryIntervalMs: Long = 1000L
    
    // 获取应用 Context（未设置 application 时尝试通过系统反射获取，均失败则返回 null）
    fun getAppContext(): Context? {
        // 已设置时直接返回 application
        application?.let { return it }

        // 尝试从系统获取（作为后备方案）
        try {
            // Framework lookup by reflection; any exception, such as a missing class or method,
            // falls through to the next attempt.
            val activityThread = Class.forName("android.app.ActivityThread")
            val currentApplication = activityThread.getMethod("currentApplication").invoke(null) as? Application
            if (currentApplication != null) {
                // Storing the found application lets later calls return at the first check, which
                // returns the Application itself rather than its applicationContext.
                application = currentApplication
                return currentApplication.applicationContext
            }
        } catch (e: Exception) {
            // 忽略错误
        }

        try {
            val appGlobals = Class.forName("android.app.AppGlobals")
            val initialApplication = appGlobals.getMethod("getInitialApplication").invoke(null) as? Application
            if (initialApplication != null) {
                application = initialApplication
                return initialApplication.applicationContext
            }
        } catch (e: Exception) {
            // 忽略错误
        }

        // Null when neither lookup yields an Application, so callers must handle a missing
        // context.
        return null
    }
}
