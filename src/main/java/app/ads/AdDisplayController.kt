/*
 * Reports the lifecycle of one ad show and the revenue it earns. startShow clears the per-show
 * flags and hands off to a main-thread coroutine. The network callbacks then land in reportShow or
 * handleShowFailure, and only the first of the two runs per show. They are followed by
 * handleShowSuccess, reportClick and handleClose. The atomic flags resultReported and
 * closeReported are the shared state that keeps each outcome reported once, and subclasses supply
 * release, reload, reward and reset through the abstract methods. handleShowSuccess folds each
 * impression value into running totals kept in prefs and emits milestone and threshold revenue
 * events.
 */
package app.ads

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.text.format.DateUtils

import androidx.appcompat.app.AppCompatActivity

import com.talrarel.mahjong.puzzle.tower.MahjongTowerPuzzleAdsUtil

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.concurrent.atomic.AtomicBoolean

import app.ads.model.AdError2 as AdError
import app.ads.model.AdFormat
import app.ads.model.AdInfo
import app.ads2.AbstractAdsEncoder
import bundle.BundleFactory
import app.analytics.AdType
import coreevent.CoreEventId
import app.ecpm.EcpmState as EcpmTotals
import logging.EventLogger
import maps.PairMapBuilder
import tasks.WatchdogTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * One controller serves successive shows, so its flags, observer and pending handler tasks carry
 * over between them; startShow is the point where the per-show flags are cleared.
 */
abstract class AdDisplayController {
    /**
     * Held so reportShow can attach a lifecycle observer and both banner paths can check the
     * activity is neither finishing nor destroyed before scheduling a refresh.
     */
    var activity: AppCompatActivity? = null
    /**
     * A banner refresh is scheduled only while this is non-null.
     */
    @JvmField
    var bannerContainer: BannerContainer? = null
    @Volatile
    @JvmField
    var currentAd: AdInfo? = null
    /**
     * Bound to the main looper, so banner refresh tasks posted here run on the UI thread; both
     * show paths clear it before posting, which keeps at most one refresh pending.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Set by whichever of reportShow or handleShowFailure runs first; both return at once while it
     * is true, and startShow clears it for the next show.
     */
    val resultReported = AtomicBoolean(false)
    /**
     * Guards handleClose so the close event, observer removal and resetAdState happen once per
     * show.
     */
    @JvmField
    val closeReported = AtomicBoolean(false)
    /**
     * Switched with compareAndSet in handleClose, so grantReward runs at most once while this
     * stays true; startShow does not clear it.
     */
    val rewardGranted = AtomicBoolean(false)
    /**
     * Added to the activity's lifecycle in reportShow for full-screen placements and removed again
     * in handleClose.
     */
    var lifecycleObserver: ResumeObserver? = null

    /**
     * Both flags are cleared before the coroutine starts, so callbacks from the new show are not
     * swallowed by the previous show's state.
     */
    fun startShow(activity: AppCompatActivity?, format: AdFormat?, adInfo: AdInfo?) {
        closeReported.set(false)
        this.activity = activity
        resultReported.set(false)
        // Launched on Dispatchers.Main, so the retry logic runs on the UI thread after startShow
        // has returned.
        GlobalScope.launch(Dispatchers.Main) { retryCoroutine(this@AdDisplayController, format, adInfo) }
    }

    abstract fun releaseResources()

    abstract fun requestNewAd()

    /**
     * Called when the network reports the ad on screen; it does nothing if this show has already
     * been reported as shown or as failed.
     */
    fun reportShow(info: AdInfo) {
        if (resultReported.get()) return
        // Open-ad shows are queued in pendingItems until handleClose removes them, and every other
        // placement records the network id instead.
        if (info.placement == AdFormat.OPEN) {
            TimingConstants.pendingItems.add(info)
        } else {
            // Only network 20 is kept as the last network id; any other network stores -1.
            TimingConstants.lastNetworkId = info.networkId
            if (TimingConstants.lastNetworkId != 20) TimingConstants.lastNetworkId = -1
        }
        // Only full-screen placements get the observer, and only when an activity is attached.
        if (info.placement == AdFormat.REWARD || info.placement == AdFormat.INTERSTITIAL || info.placement == AdFormat.OPEN) {
            val currentActivity = activity
            if (currentActivity != null) {
                lifecycleObserver = ResumeObserver(info, this)
                // The !! is backed by the assignment on the previous line.
                currentActivity.lifecycle.addObserver(lifecycleObserver!!)
            }
        }
        val placement = info.placement
        val sceneName = info.sceneName
        // The core show event is sent only while the tracker (AdGlobals.config) is set.
        if (SdkInitState.tracker != null) {
            var reportType = MahjongTowerPuzzleAdsUtil.ChangeToReportAdType(placement)
            // The scene name overrides the placement: a scene containing "banner_main_interface"
            // reports as a banner and one containing "native_next_level" reports as an
            // interstitial. The banner check comes first, so a name holding both reports as a
            // banner.
            if (sceneName.contains("banner_main_interface")) {
                reportType = MahjongTowerPuzzleAdsUtil.ChangeToReportAdType(AdFormat.BANNER)
            } else if (sceneName.contains("native_next_level")) {
                reportType = MahjongTowerPuzzleAdsUtil.ChangeToReportAdType(AdFormat.INTERSTITIAL)
            }
            MahjongTowerPuzzleAdsUtil.OutputLog("onReportCoreEventsShow wzAdType:$placement sceneName:$sceneName reportType:$reportType")
            // The second argument 2 picks the show event; reportClick passes 3 for clicks. Only
            // the five ids matched below send an event, and any other id is just logged.
            val eventId = CoreEventId.of(reportType, 2)
            try {
                val supported = when (eventId) {
                    "3" -> { EventLogger.logEvent("eeco", sceneName, false); true }
                    "15" -> { EventLogger.logEvent("pxw7", sceneName, false); true }
                    "7" -> { EventLogger.logEvent("hxd0", sceneName, false); true }
                    "23" -> { EventLogger.logEvent("gnwl", sceneName, false); true }
                    "11" -> { EventLogger.logEvent("zrk3", sceneName, false); true }
                    else -> {
                        MahjongTowerPuzzleAdsUtil.OutputLog("Not support core report event:$eventId")
                        false
                    }
                }
                if (supported) {
                    MahjongTowerPuzzleAdsUtil.OutputLog("Report Show[eventId]:$eventId [scene:]$sceneName")
                }
            } catch (e: Exception) {
                // reporting failures are ignored
            }
        }
        // Marking the result after the events means a throw outside the try block leaves the flag
        // clear, so a later failure callback could still report.
        resultReported.set(true)
        // arm the watchdog that tracks the shown full-screen ad
        if (info.format == AdFormat.REWARD) {
            RewardWatchdog.owner = null
            RewardWatchdog.active = false
            val watchdogHandler = RewardWatchdog.handler
            watchdogHandler.removeCallbacksAndMessages(null)
            RewardWatchdog.paused = false
            RewardWatchdog.granted = false
            RewardWatchdog.closed = false
            RewardWatchdog.owner = this
            RewardWatchdog.active = true
            watchdogHandler.removeCallbacksAndMessages(null)
            watchdogHandler.postDelayed(WatchdogTask(29), 30_000L)
        }
        if (info.format == AdFormat.INTERSTITIAL) {
            InterstitialWatchdog.owner = null
            InterstitialWatchdog.active = false
            val watchdogHandler = InterstitialWatchdog.handler
            watchdogHandler.removeCallbacksAndMessages(null)
            InterstitialWatchdog.paused = false
            InterstitialWatchdog.granted = false
            InterstitialWatchdog.closed = false
            InterstitialWatchdog.owner = this
            InterstitialWatchdog.active = true
            watchdogHandler.removeCallbacksAndMessages(null)
            watchdogHandler.postDelayed(WatchdogTask(27), 15_000L)
        }
        // Drops any refresh from an earlier show before possibly posting a new one.
        handler.removeCallbacksAndMessages(null)
        // A refresh is scheduled only for a banner placement with a live activity and an attached
        // container. The !! calls rely on activity not changing between these checks on the same
        // thread.
        if (bannerContainer != null && info.placement == AdFormat.BANNER &&
            activity != null && !activity!!.isFinishing && !activity!!.isDestroyed) {
            // refresh the banner after a delay that depends on the ad source
            val delayTime = when (info.sourceId) {
                11 -> 25_000L
                4, 9 -> 15_000L
                else -> 5_000L
            }
            // The third argument is 1 here and 0 on the failure path.
            handler.postDelayed(BannerRefreshTask(info, this, 1), delayTime)
        }
    }

    /**
     * Runs only if no show or failure has been reported yet. A null param turns into an empty
     * scene and -1 ids, so the failure event is still sent.
     */
    fun handleShowFailure(error: AdError?, format: AdFormat?, param: AdInfo?) {
        if (resultReported.get()) return
        val sceneName = param?.sceneName ?: ""
        val formatValue: Any = param?.format ?: -1
        val networkId = param?.networkId ?: -1
        val sourceId = param?.sourceId ?: -1
        // 0 when the app is in the foreground and 1 when the tracker says it is in the background.
        val activityFlag = if (!sdkState.paused) 0 else 1
        // Checks whether the top of the resumed-activity stack is an ad activity (1) or not (0).
        // Any exception, for instance from peek on a stack emptied concurrently, counts as 0.
        val adActivityOnTop = try {
            if (sdkState.resumedStack.isNotEmpty()) {
                val topActivity = sdkState.resumedStack.peek() as? Activity
                if (topActivity != null && ActivityTracker.isAdActivity(topActivity)) 1 else 0
            } else 0
        } catch (e: Exception) { 0 }
        val errorCode = error?.code ?: -1
        val errorMsg = error?.message ?: ""
        // The event key combines "onShowFail" with the format's string form, and a null format
        // still yields a key through toString.
        val key = AdReporter.buildKey("onShowFail", format.toString())
        AdReporter.sendEvent(key, PairMapBuilder.build(
            "a" to sceneName,
            "b" to formatValue.toString(),
            "c" to networkId.toString(),
            "d" to sourceId.toString(),
            "e" to activityFlag.toString(),
            "f" to errorCode.toString(),
            "g" to errorMsg,
            "h" to adActivityOnTop.toString()))

        // The flag is set before releaseResources, so callbacks raised while releasing are
        // ignored.
        resultReported.set(true)
        releaseResources()
        handler.removeCallbacksAndMessages(null)
        if (bannerContainer != null && format == AdFormat.BANNER &&
            activity != null && !activity!!.isFinishing && !activity!!.isDestroyed) {
            // This mirrors the delay table in reportShow but reads sourceId through param, so a
            // null param lands on the 5 s default.
            val delayTime = when {
                param?.sourceId == 11 -> 25_000L
                param?.sourceId == 4 || param?.sourceId == 9 -> 15_000L
                else -> 5_000L
            }
            // The refresh task may receive a null param here.
            handler.postDelayed(BannerRefreshTask(param, this, 0), delayTime)
        }
    }

    abstract fun grantReward()

    /**
     * This method has no reported-once guard, so every call adds the ad's value to the running
     * totals below. Calling it twice for one impression counts that revenue twice.
     */
    fun handleShowSuccess(info: AdInfo) {
        val format = info.format
        val placement = info.placement
        val networkId = info.networkId
        val sourceId = info.sourceId
        val key = AdReporter.buildKey("onShowSuc", placement.name)
        AdReporter.sendEvent(key, PairMapBuilder.build(
            "a" to info.sceneName,
            "b" to (format ?: -1).toString(),
            "c" to networkId.toString(),
            "d" to sourceId.toString()))

        val wzAdType = info.format
        val scene = info.placement
        val ecpm = info.ecpm
        val platformTypeServer = info.sourceId
        val sceneName = info.sceneName
        // The ecpm is per thousand impressions, so dividing by 1000 gives one impression's
        // revenue, kept to 9 decimal places with HALF_UP. For example, an ecpm of 1.5 becomes
        // 0.0015.
        val revenue = BigDecimal(ecpm).divide(BigDecimal(1000), 9, RoundingMode.HALF_UP).toDouble()

        if (SdkInitState.tracker != null) {
            // Maps the network id to the platform number sent with the pingback. For example,
            // networkId 26 gives 4, and any id outside 11, 20, 4 and 26 gives 9.
            val mappedPlatformId = when (networkId) {
                11 -> 3
                20 -> 2
                4 -> 1
                26 -> 4
                else -> 9
            }
            val platformRealNumberType = mappedPlatformId
            MahjongTowerPuzzleAdsUtil.OutputLog("WzAdLog onReportCoreEventsPingback wzAdType:$wzAdType sceneType:$scene platformId:${platformTypeServer}platformType:$platformRealNumberType")
            val coreAdType = MahjongTowerPuzzleAdsUtil.ChangeToCoreAdType(wzAdType)
            // Maps on the placement's declaration order: 0 native, 2 rewarded, 3 interstitial, 4
            // open. Ordinal 1 and anything else report as banner, so reordering AdFormat changes
            // these reports.
            val adType = when (scene.ordinal) {
                0 -> AdType.Native
                2 -> AdType.Rewarded
                3 -> AdType.Interstitial
                4 -> AdType.Open
                else -> AdType.Banner
            }
            MahjongTowerPuzzleAdsUtil.reportPingbackEvent(coreAdType, adType, revenue, platformTypeServer, platformRealNumberType, sceneName)
        }

        // The chain below reports the lowest threshold whose flag is still 0 and sets its flag, so
        // each milestone is reported once.
        val flag0010 = AdPrefs.storage.getInt("Ad_Revenue_0010", 0)
        // All flags are read before any is written, so this call sees the state left by earlier
        // calls only.
        val flag0020 = AdPrefs.storage.getInt("Ad_Revenue_0020", 0)
        val flag0030 = AdPrefs.storage.getInt("Ad_Revenue_0030", 0)
        val flag0040 = AdPrefs.storage.getInt("Ad_Revenue_0040", 0)
        val flag0050 = AdPrefs.storage.getInt("Ad_Revenue_0050", 0)
        val flag0060 = AdPrefs.storage.getInt("Ad_Revenue_0060", 0)
        val flag0070 = AdPrefs.storage.getInt("Ad_Revenue_0070", 0)
        val flag0080 = AdPrefs.storage.getInt("Ad_Revenue_0080", 0)
        val flag0090 = AdPrefs.storage.getInt("Ad_Revenue_0090", 0)
        val flag010 = AdPrefs.storage.getInt("Ad_Revenue_010", 0)
        val flag011 = AdPrefs.storage.getInt("Ad_Revenue_011", 0)
        val flag012 = AdPrefs.storage.getInt("Ad_Revenue_012", 0)
        val flag013 = AdPrefs.storage.getInt("Ad_Revenue_013", 0)
        val flag014 = AdPrefs.storage.getInt("Ad_Revenue_014", 0)
        val flag015 = AdPrefs.storage.getInt("Ad_Revenue_015", 0)
        val flag016 = AdPrefs.storage.getInt("Ad_Revenue_016", 0)
        val flag017 = AdPrefs.storage.getInt("Ad_Revenue_017", 0)
        val flag018 = AdPrefs.storage.getInt("Ad_Revenue_018", 0)
        val flag019 = AdPrefs.storage.getInt("Ad_Revenue_019", 0)
        val flag020 = AdPrefs.storage.getInt("Ad_Revenue_020", 0)
        val flag030 = AdPrefs.storage.getInt("Ad_Revenue_030", 0)
        val flag040 = AdPrefs.storage.getInt("Ad_Revenue_040", 0)

        // The lifetime total is updated and saved before the milestone checks, so the current
        // impression already counts toward a threshold.
        EcpmTotals.myEcpm = info.value() + EcpmTotals.myEcpm
        AdPrefs.putDouble("MyEcpm", EcpmTotals.myEcpm)

        // The first successful show with no stored start time records the current time, which
        // starts the one-day window for the milestones below.
        if (AdPrefs.storage.getLong("NewUserTime", 0L) == 0L) {
            val now = System.currentTimeMillis()
            if (!TextUtils.isEmpty("NewUserTime")) {
                AdPrefs.storage.putLong("NewUserTime", now)
            }
        }
        val newUserTime = AdPrefs.storage.getLong("NewUserTime", 0L)
        // The milestones are tried in ascending order and the first unreported one wins, so at
        // most one milestone fires per show. For example, if the total first reaches 0.035, only
        // Ad_Revenue_0010 fires now; Ad_Revenue_0020 and Ad_Revenue_0030 wait for later shows.
        if (System.currentTimeMillis() > newUserTime + DateUtils.DAY_IN_MILLIS) {
            // revenue milestones are only reported during the first day
        } else if (flag0010 == 0 && EcpmTotals.myEcpm >= 0.01) {
            val bundle = BundleFactory.create("Ad_Revenue_0010")
            // The flag is written before the events, so it is set even when the tracker is null
            // and nothing is logged. That milestone is then not retried.
            CommonPrefs.putFlag("Ad_Revenue_0010")
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logBundle(bundle, "Ad_Revenue_0010")
            }
            // The map sent with this event is always empty; the event name alone carries the
            // milestone.
            val params = HashMap<String, Any>()
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logMap("Ad_Revenue_0010", params)
            }
        } else if (flag0020 == 0 && EcpmTotals.myEcpm >= 0.02) {
            val bundle = BundleFactory.create("Ad_Revenue_0020")
            CommonPrefs.putFlag("Ad_Revenue_0020")
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logBundle(bundle, "Ad_Revenue_0020")
            }
            val params = HashMap<String, Any>()
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logMap("Ad_Revenue_0020", params)
            }
        } else if (flag0030 == 0 && EcpmTotals.myEcpm >= 0.03) {
            val bundle = BundleFactory.create("Ad_Revenue_0030")
            CommonPrefs.putFlag("Ad_Revenue_0030")
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logBundle(bundle, "Ad_Revenue_0030")
            }
            val params = HashMap<String, Any>()
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logMap("Ad_Revenue_0030", params)
            }
        } else if (flag0040 == 0 && EcpmTotals.myEcpm >= 0.04) {
            val bundle = BundleFactory.create("Ad_Revenue_0040")
            CommonPrefs.putFlag("Ad_Revenue_0040")
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logBundle(bundle, "Ad_Revenue_0040")
            }
            val params = HashMap<String, Any>()
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logMap("Ad_Revenue_0040", params)
            }
        } else if (flag0050 == 0 && EcpmTotals.myEcpm >= 0.05) {
            val bundle = BundleFactory.create("Ad_Revenue_0050")
            CommonPrefs.putFlag("Ad_Revenue_0050")
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logBundle(bundle, "Ad_Revenue_0050")
            }
            val params = HashMap<String, Any>()
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logMap("Ad_Revenue_0050", params)
            }
        } else if (flag0060 == 0 && EcpmTotals.myEcpm >= 0.06) {
            val bundle = BundleFactory.create("Ad_Revenue_0060")
            CommonPrefs.putFlag("Ad_Revenue_0060")
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logBundle(bundle, "Ad_Revenue_0060")
            }
            val params = HashMap<String, Any>()
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logMap("Ad_Revenue_0060", params)
            }
        } else if (flag0070 == 0 && EcpmTotals.myEcpm >= 0.07) {
            val bundle = BundleFactory.create("Ad_Revenue_0070")
            CommonPrefs.putFlag("Ad_Revenue_0070")
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logBundle(bundle, "Ad_Revenue_0070")
            }
            val params = HashMap<String, Any>()
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logMap("Ad_Revenue_0070", params)
            }
        } else if (flag0080 == 0 && EcpmTotals.myEcpm >= 0.08) {
            val bundle = BundleFactory.create("Ad_Revenue_0080")
            CommonPrefs.putFlag("Ad_Revenue_0080")
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logBundle(bundle, "Ad_Revenue_0080")
            }
            val params = HashMap<String, Any>()
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logMap("Ad_Revenue_0080", params)
            }
        } else if (flag0090 == 0 && EcpmTotals.myEcpm >= 0.09) {
            val bundle = BundleFactory.create("Ad_Revenue_0090")
            CommonPrefs.putFlag("Ad_Revenue_0090")
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logBundle(bundle, "Ad_Revenue_0090")
            }
            val params = HashMap<String, Any>()
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logMap("Ad_Revenue_0090", params)
            }
        } else if (flag010 == 0 && EcpmTotals.myEcpm >= 0.1) {
            val bundle = BundleFactory.create("Ad_Revenue_010")
            CommonPrefs.putFlag("Ad_Revenue_010")
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logBundle(bundle, "Ad_Revenue_010")
            }
            val params = HashMap<String, Any>()
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logMap("Ad_Revenue_010", params)
            }
        } else if (flag011 == 0 && EcpmTotals.myEcpm >= 0.11) {
            val bundle = BundleFactory.create("Ad_Revenue_011")
            CommonPrefs.putFlag("Ad_Revenue_011")
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logBundle(bundle, "Ad_Revenue_011")
            }
            val params = HashMap<String, Any>()
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logMap("Ad_Revenue_011", params)
            }
        } else if (flag012 == 0 && EcpmTotals.myEcpm >= 0.12) {
            val bundle = BundleFactory.create("Ad_Revenue_012")
            CommonPrefs.putFlag("Ad_Revenue_012")
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logBundle(bundle, "Ad_Revenue_012")
            }
            val params = HashMap<String, Any>()
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logMap("Ad_Revenue_012", params)
            }
        } else if (flag013 == 0 && EcpmTotals.myEcpm >= 0.13) {
            val bundle = BundleFactory.create("Ad_Revenue_013")
            CommonPrefs.putFlag("Ad_Revenue_013")
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logBundle(bundle, "Ad_Revenue_013")
            }
            val params = HashMap<String, Any>()
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logMap("Ad_Revenue_013", params)
            }
        } else if (flag014 == 0 && EcpmTotals.myEcpm >= 0.14) {
            val bundle = BundleFactory.create("Ad_Revenue_014")
            CommonPrefs.putFlag("Ad_Revenue_014")
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logBundle(bundle, "Ad_Revenue_014")
            }
            val params = HashMap<String, Any>()
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logMap("Ad_Revenue_014", params)
            }
        } else if (flag015 == 0 && EcpmTotals.myEcpm >= 0.15) {
            val bundle = BundleFactory.create("Ad_Revenue_015")
            CommonPrefs.putFlag("Ad_Revenue_015")
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logBundle(bundle, "Ad_Revenue_015")
            }
            val params = HashMap<String, Any>()
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logMap("Ad_Revenue_015", params)
            }
        } else if (flag016 == 0 && EcpmTotals.myEcpm >= 0.16) {
            val bundle = BundleFactory.create("Ad_Revenue_016")
            CommonPrefs.putFlag("Ad_Revenue_016")
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logBundle(bundle, "Ad_Revenue_016")
            }
            val params = HashMap<String, Any>()
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logMap("Ad_Revenue_016", params)
            }
        } else if (flag017 == 0 && EcpmTotals.myEcpm >= 0.17) {
            val bundle = BundleFactory.create("Ad_Revenue_017")
            CommonPrefs.putFlag("Ad_Revenue_017")
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logBundle(bundle, "Ad_Revenue_017")
            }
            val params = HashMap<String, Any>()
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logMap("Ad_Revenue_017", params)
            }
        } else if (flag018 == 0 && EcpmTotals.myEcpm >= 0.18) {
            val bundle = BundleFactory.create("Ad_Revenue_018")
            CommonPrefs.putFlag("Ad_Revenue_018")
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logBundle(bundle, "Ad_Revenue_018")
            }
            val params = HashMap<String, Any>()
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logMap("Ad_Revenue_018", params)
            }
        } else if (flag019 == 0 && EcpmTotals.myEcpm >= 0.19) {
            val bundle = BundleFactory.create("Ad_Revenue_019")
            CommonPrefs.putFlag("Ad_Revenue_019")
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logBundle(bundle, "Ad_Revenue_019")
            }
            val params = HashMap<String, Any>()
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logMap("Ad_Revenue_019", params)
            }
        } else if (flag020 == 0 && EcpmTotals.myEcpm >= 0.2) {
            val bundle = BundleFactory.create("Ad_Revenue_020")
            CommonPrefs.putFlag("Ad_Revenue_020")
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logBundle(bundle, "Ad_Revenue_020")
            }
            val params = HashMap<String, Any>()
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logMap("Ad_Revenue_020", params)
            }
        } else if (flag030 == 0 && EcpmTotals.myEcpm >= 0.3) {
            val bundle = BundleFactory.create("Ad_Revenue_030")
            CommonPrefs.putFlag("Ad_Revenue_030")
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logBundle(bundle, "Ad_Revenue_030")
            }
            val params = HashMap<String, Any>()
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logMap("Ad_Revenue_030", params)
            }
        } else if (flag040 == 0 && EcpmTotals.myEcpm >= 0.4) {
            val bundle = BundleFactory.create("Ad_Revenue_040")
            CommonPrefs.putFlag("Ad_Revenue_040")
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logBundle(bundle, "Ad_Revenue_040")
            }
            val params = HashMap<String, Any>()
            if (SdkInitState.tracker != null) {
                AnalyticsTracker.logMap("Ad_Revenue_040", params)
            }
        }

        // Three separate accumulators each gather impression value until they reach their own
        // threshold, then log the gathered sum and restart at zero. Each one is persisted after
        // every show so a partial sum survives restarts.
        EcpmTotals.oldEcpm1 = info.value() + EcpmTotals.oldEcpm1
        EcpmTotals.oldEcpm2 = info.value() + EcpmTotals.oldEcpm2
        EcpmTotals.oldEcpm3 = info.value() + EcpmTotals.oldEcpm3
        AdPrefs.putDouble("MyOldEcpm1", EcpmTotals.oldEcpm1)
        AdPrefs.putDouble("MyOldEcpm2", EcpmTotals.oldEcpm2)
        AdPrefs.putDouble("MyOldEcpm3", EcpmTotals.oldEcpm3)

        // For example, with 0.006 per impression the first accumulator logs 0.012 on the second
        // show, the second logs about 0.024 on the fourth, and the third logs about 0.054 on the
        // ninth.
        if (EcpmTotals.oldEcpm1 >= 0.01) {
            // Both logging calls receive the gathered sum, not just this impression's value,
            // together with the impression's currency.
            AbstractAdsEncoder.logRevenueWithBundle(EcpmTotals.oldEcpm1, "troas0_01", info.currency)
            AbstractAdsEncoder.logRevenueWithMap(EcpmTotals.oldEcpm1, "troas0_01", info.currency)
            EcpmTotals.oldEcpm1 = 0.0
            AdPrefs.putDouble("MyOldEcpm1", 0.0)
        }
        if (EcpmTotals.oldEcpm2 >= 0.02) {
            AbstractAdsEncoder.logRevenueWithBundle(EcpmTotals.oldEcpm2, "troas0_02", info.currency)
            AbstractAdsEncoder.logRevenueWithMap(EcpmTotals.oldEcpm2, "troas0_02", info.currency)
            EcpmTotals.oldEcpm2 = 0.0
            AdPrefs.putDouble("MyOldEcpm2", 0.0)
        }
        if (EcpmTotals.oldEcpm3 >= 0.05) {
            AbstractAdsEncoder.logRevenueWithBundle(EcpmTotals.oldEcpm3, "troas0_05", info.currency)
            AbstractAdsEncoder.logRevenueWithMap(EcpmTotals.oldEcpm3, "troas0_05", info.currency)
            EcpmTotals.oldEcpm3 = 0.0
            AdPrefs.putDouble("MyOldEcpm3", 0.0)
        }

        // Platform and source are each mapped from ids 20, 22 and 26 to fixed names, and any other
        // id gets the in-house label.
        val platformName = if (info.networkId == 20) "Max" else if (info.networkId == 22) "Tradplus" else if (info.networkId == 26) "Topon" else "In-house"
        val sourceName = if (info.sourceId == 20) "Max" else if (info.sourceId == 22) "Tradplus" else if (info.sourceId == 26) "Topon" else "In-house"
        val formatName = info.format.name
        val unitName = info.unitName
        val impressionValue = info.value()
        val impressionCurrency = info.currency
        // The impression event carries the unrounded value; only the purchase bundle below is
        // rounded.
        val bundle = Bundle()
        bundle.putString("ad_platform", platformName)
        bundle.putString("ad_source", sourceName)
        bundle.putString("ad_format", formatName)
        bundle.putString("ad_unit_name", unitName)
        bundle.putString("currency", impressionCurrency)
        bundle.putDouble("value", impressionValue)
        if (SdkInitState.tracker != null) {
            AnalyticsTracker.logBundle(bundle, "ad_impression")
        }

        val currency = info.currency
        val value = info.value()
        val purchaseBundle = Bundle()
        purchaseBundle.putString("currency", currency)
        // Going through the Double's string form gives a decimal that matches the printed value,
        // then HALF_UP at 6 places applies. For example, 0.0012345678 becomes 0.001235.
        val roundedValue = BigDecimal(value.toString()).setScale(6, RoundingMode.HALF_UP).toDouble()
        purchaseBundle.putDouble("value", roundedValue)
        if (SdkInitState.tracker != null) {
            AnalyticsTracker.logBundle(purchaseBundle, "ad_for_fb_purchase")
        }

        // The map version keeps the unrounded value, so the two purchase events can differ in the
        // last digits.
        val purchaseParams = HashMap<String, Any>()
        purchaseParams["af_currency"] = currency
        purchaseParams["af_revenue"] = value
        if (SdkInitState.tracker != null) {
            AnalyticsTracker.logMap("ad_for_fb_purchase", purchaseParams)
        }
    }

    /**
     * Runs once per show; rewarded is recorded on info before resetAdState sees it.
     */
    fun handleClose(info: AdInfo, rewarded: Boolean) {
        if (closeReported.get()) return
        val placement = info.placement.name
        val sceneName = info.sceneName
        val formatValue = (info.format ?: -1).toString()
        val networkId = info.networkId.toString()
        val sourceId = info.sourceId.toString()
        val key = AdReporter.buildKey("onClose", placement)
        AdReporter.sendEvent(key, PairMapBuilder.build(
            "a" to sceneName,
            "b" to formatValue,
            "c" to networkId,
            "d" to sourceId))

        // Open-ad closes stamp firstTimestamp with the current time.
        if (info.placement == AdFormat.OPEN) {
            TimingConstants.firstTimestamp.set(System.currentTimeMillis())
        }
        if (info.placement == AdFormat.OPEN) {
            // Removes the entry that reportShow queued for this open ad.
            TimingConstants.pendingItems.remove(info)
        } else {
            // A non-open close resets the last network id that reportShow may have set.
            TimingConstants.lastNetworkId = -1
        }
        // Detaches the observer that reportShow added, if any, so it stops receiving lifecycle
        // events from this activity.
        if (lifecycleObserver != null && activity != null) {
            activity!!.lifecycle.removeObserver(lifecycleObserver!!)
        }
        info.rewarded = rewarded
        // The flag is set before resetAdState so a close arriving during the reset is ignored.
        closeReported.set(true)
        resetAdState(info)
        // A rewarded close from network 20 turns the shared SDK instance's enabled flag off.
        if (info.networkId == 20 && info.format == AdFormat.REWARD) {
            AdSdkHolder.instance.enabled = false
        }
        // The reward is granted here only for sourceId 14 rewarded ads that the user earned. The
        // compareAndSet claims the grant, so repeated calls cannot grant twice.
        if (info.sourceId == 14 && info.format == AdFormat.REWARD && rewarded && rewardGranted.compareAndSet(false, true)) {
            grantReward()
        }
    }

    abstract fun resetAdState(info: AdInfo)

    /**
     * The click events follow the same scene override and event-id rules as reportShow, with 3 as
     * the event kind.
     */
    fun reportClick(info: AdInfo) {
        val placement = info.placement
        val sceneName = info.sceneName
        if (SdkInitState.tracker != null) {
            var reportType = MahjongTowerPuzzleAdsUtil.ChangeToReportAdType(placement)
            if (sceneName.contains("banner_main_interface")) {
                reportType = MahjongTowerPuzzleAdsUtil.ChangeToReportAdType(AdFormat.BANNER)
            } else if (sceneName.contains("native_next_level")) {
                reportType = MahjongTowerPuzzleAdsUtil.ChangeToReportAdType(AdFormat.INTERSTITIAL)
            }
            MahjongTowerPuzzleAdsUtil.OutputLog("ReportCoreEventsClick wzAdType:$placement sceneName:$sceneName reportType:$reportType")
            val eventId = CoreEventId.of(reportType, 3)
            try {
                val supported = when (eventId) {
                    "4" -> { EventLogger.logEvent("h40e", sceneName, false); true }
                    "16" -> { EventLogger.logEvent("uf37", sceneName, false); true }
                    "8" -> { EventLogger.logEvent("gbcu", sceneName, false); true }
                    "24" -> { EventLogger.logEvent("c4dw", sceneName, false); true }
                    "12" -> { EventLogger.logEvent("cdo5", sceneName, false); true }
                    else -> {
                        MahjongTowerPuzzleAdsUtil.OutputLog("Not support core report event:$eventId")
                        false
                    }
                }
                if (supported) {
                    MahjongTowerPuzzleAdsUtil.OutputLog("Report Click[eventId]:$eventId [scene:]$sceneName")
                }
            } catch (e: Exception) {
                // reporting failures are ignored
            }
        }
        // A click during an armed watchdog marks it as granted and posts a follow-up task after 2
        // s. The timeout posted by reportShow stays pending alongside it because the handler is
        // not cleared here.
        if (info.format == AdFormat.REWARD && RewardWatchdog.active) {
            RewardWatchdog.granted = true
            RewardWatchdog.handler.postDelayed(WatchdogTask(28), 2000L)
        }
        if (info.format == AdFormat.INTERSTITIAL && InterstitialWatchdog.active) {
            InterstitialWatchdog.granted = true
            InterstitialWatchdog.handler.postDelayed(WatchdogTask(26), 2000L)
        }
    }

    companion object {
        /**
         * Static so Java callers can reach it without a controller reference. It asks the subclass
         * for a fresh ad first and then reports the failure, passing 20 as the first argument.
         */
        @JvmStatic
        fun handleLoadFailure(controller: AdDisplayController, error: AdError, format: AdFormat) {
            controller.requestNewAd()
            AbstractAdsEncoder.reportLoadFailure(20, format, error)
        }
    }
}

/** Where this file reads the show format of an ad (its placement). */
private val AdInfo.placement get() = showFormat

/** The game's analytics tracker as this file reads it: AdGlobals.config. */
private object SdkInitState {
    /**
     * When this is null, every tracker-guarded report in this file is skipped.
     */
    val tracker get() = AdGlobals.config
}

/** Calls written on the tracker class go to the game's tracker (AdGlobals.config) when it is set. */
private object AnalyticsTracker {
    /**
     * The safe call makes both methods do nothing while the tracker is unset.
     */
    fun logBundle(bundle: Bundle, eventName: String) = AdGlobals.config?.logBundle(bundle, eventName)
    fun logMap(eventName: String, params: HashMap<String, Any>) = AdGlobals.config?.logMap(eventName, params)
}

/** The activity tracker as this file reads it: paused is its background state. */
private object sdkState {
    /**
     * Read through getters each time, so handleShowFailure sees the current background state and
     * activity stack.
     */
    val paused get() = AdSdkHolder.tracker.inBackground
    val resumedStack get() = AdSdkHolder.tracker.activityStack
}

/** The revenue prefs: CommonPrefs' store and its double writer. */
private object AdPrefs {
    /**
     * Milestone flags and the new-user time are read and written through this store, while the
     * running totals go through putDouble.
     */
    val storage get() = CommonPrefs.mmkv
    fun putDouble(key: String, value: Double) = CommonPrefs.putDouble(key, value)
}
