/*
 * Routes callbacks from many unrelated interfaces to one object held in `target`: WebView
 * support-library messages and factories, ad loading and rewarded-video events, menu events, task
 * continuations, flows, content info and settings parsing. The `type` code set at construction
 * decides what the first constructor builds and which branch `collect`, `then`,
 * `onMenuModeChange`, `onMenuItemSelected` and `toString` take. Almost every method casts `target`
 * to the one type it needs, so each instance must only be used through the interface that matches
 * what it holds; any other call fails with a ClassCastException. The rewarded-video callbacks
 * share state on the wrapped `RewardedVideoAdapter`. The load callback creates `currentAd`, and
 * the start, click, reward and close callbacks read and update that same record. It also holds the
 * flag that lets a reward be granted only once.
 */
package app.adapter

import app.ads.AdUtils
import app.ads.RewardAdWrapper as RewardedVideoAdapter
import app.ads.model.AdErrorFactory as AdErrors
import app.ads.model.AdError2
import app.ads.model.AdFormat
import app.ads.model.AdInfo
import app.ads2.AbstractAdsEncoder
import adcache.AdCache
import adload.AdLoadListener
import adload.AdSlot
import adrequest.AdLoadRequest
import adunits.LoadedAd
import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.webkit.WebView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import androidx.webkit.JavaScriptReplyProxy as ReplyProxy
import androidx.webkit.WebMessageCompat as WebMessageData
import androidx.webkit.WebMessagePortCompat
import androidx.webkit.WebViewCompat.WebMessageListener as MessageListener
import androidx.webkit.internal.JavaScriptReplyProxyImpl
import androidx.webkit.internal.WebMessagePortImpl
import androidx.webkit.internal.WebViewProviderFactory
import appcompat.CompatDelegate
import appcompat.ToolbarActionBarImpl
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.rewardvideo.api.ATRewardVideoListener
import com.facebook.ads.AdView
import com.facebook.ads.internal.api.AdViewParentApi
import com.facebook.FacebookSdk
import com.facebook.internal.GamingAction
import com.facebook.internal.ServerProtocol
import com.facebook.internal.Utility
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.talrarel.mahjong.puzzle.tower.CurrentTimeProvider
import com.google.firebase.encoders.DataEncoder
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import holders.MenuCallbacks
import holders.ValueHolder
import java.io.IOException
import java.io.StringWriter
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import jobs.BackgroundJob
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector as StreamCollector
import kotlinx.coroutines.flow.MutableStateFlow as MutableStateStream
import kotlinx.coroutines.flow.Flow as SourceStream
import okhttp3.ConnectionPool
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface
import org.chromium.support_lib_boundary.ProxyControllerBoundaryInterface
import org.chromium.support_lib_boundary.ServiceWorkerControllerBoundaryInterface
import org.chromium.support_lib_boundary.TracingControllerBoundaryInterface
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil
import org.json.JSONException
import org.json.JSONObject
import settings.SettingsTransform
import settingsdata.FeatureFlags
import settingsdata.SessionData
import settingsdata.Settings
import streamerrors.AbortCollectException
import streams.CountingCollector
import streams.StateStream
import taskbridge.TaskPair
import validation.ElementValidator
import viewcompat.ContentInfoDelegate

// 按 type 区分用途，target 为实际持有的对象
class MultiAdapter : WebMessageListenerBoundaryInterface, AdLoadListener, ContentInfoDelegate, AdViewParentApi,
    MenuPresenter.Callback, MenuBuilder.Callback, ATRewardVideoListener, Flow<Any?>, StateStream<Any?>,
    Continuation<Any?, Any?>, WebViewProviderFactory {

    /**
     * Fixed at construction; only the methods that switch on it use it, and all others rely on the
     * runtime class of `target` alone.
     */
    @JvmField
    val type: Int

    /**
     * Mutable and untyped: whatever is stored here must match the casts of the methods that will
     * be called, since nothing checks it on assignment.
     */
    @JvmField
    var target: Any? = null

    // 按类型创建需要持有的对象
    constructor(type: Int) {
        this.type = type
        // Only codes 7, 8, 9, 26 and 27 build an object; any other code leaves `target` null until
        // it is assigned through the field.
        when (type) {
            // Pool keeping at most 5 idle connections, each evicted after 5 idle minutes.
            7 -> target = ConnectionPool(5, 5, TimeUnit.MINUTES)
            8 -> target = LinkedHashSet<Any?>()
            9 -> {
                // Reads the private preferences file named below through the application context
                // held by FacebookSdk.
                val sharedPreferences = FacebookSdk.getApplicationContext()
                    .getSharedPreferences("com.facebook.AccessTokenManager.SharedPreferences", Context.MODE_PRIVATE)
                target = sharedPreferences
            }
            26 -> {
                val mainLooper = Looper.getMainLooper()
                val handler: Handler
                // From API 28 `Handler.createAsync` builds an asynchronous handler directly; older
                // releases reach the three-argument constructor by reflection and pass `true` for
                // its async flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    handler = Handler.createAsync(mainLooper)
                } else {
                    handler = try {
                        Handler::class.java.getDeclaredConstructor(
                            Looper::class.java,
                            Handler.Callback::class.java,
                            Boolean::class.javaPrimitiveType
                        ).newInstance(mainLooper, null, true)
                    } catch (e: InvocationTargetException) {
                        // The constructor itself threw: unchecked causes are rethrown as they are
                        // and checked ones are wrapped, so a failure inside the constructor is
                        // never hidden by the fallback below.
                        val cause = e.cause
                        if (cause is RuntimeException) {
                            throw cause
                        }
                        if (cause is Error) {
                            throw cause
                        }
                        throw RuntimeException(cause)
                    } catch (e: ReflectiveOperationException) {
                        // Reached when the constructor cannot be found or invoked. This catch must
                        // come after the InvocationTargetException one, because that class is a
                        // subclass of ReflectiveOperationException. The result is a plain
                        // main-looper handler without the async flag.
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                        Handler(mainLooper)
                    }
                }
                target = handler
            }
            // The validator that `allValid` casts `target` to.
            27 -> target = ElementValidator()
        }
    }

    /**
     * Accepts any object under any code; the pairing of `target` and `type` is the caller's
     * responsibility.
     */
    constructor(target: Any?, type: Int) {
        this.type = type
        this.target = target
    }

    /**
     * Builds a dialog Uri into `target` under code 11. A null bundle becomes an empty one, so
     * `buildUri` always gets query parameters to add.
     */
    constructor(action: String, params: Bundle?) {
        this.type = 11
        var params = params
        if (params == null) {
            params = Bundle()
        }
        val names = GamingAction.values().map { it.rawValue }
        // Actions matching a GamingAction raw value use the gaming authority with the bare path
        // "/dialog/<action>". Any other action uses the regular dialog authority, and its path is
        // prefixed with the Graph API version, e.g. "<version>/dialog/<action>".
        if (names.contains(action)) {
            target = Utility.buildUri(
                ServerProtocol.getGamingDialogAuthority(),
                "/dialog/$action",
                params
            )
        } else {
            target = Utility.buildUri(
                ServerProtocol.getDialogAuthority(),
                "${FacebookSdk.getGraphApiVersion()}/dialog/$action",
                params
            )
        }
    }

    constructor(window: Window?, view: View?) {
        // Code 4. Both window and view must be non-null; `!!` throws NullPointerException
        // otherwise.
        this.type = 4
        target = WindowInsetsControllerCompat(window!!, view!!)
    }

    constructor(contentUri: Uri?, description: ClipDescription?, linkUri: Uri?) {
        // Code 6. The content Uri and description are required, while the link Uri may stay null.
        this.type = 6
        // The compat wrapper uses the platform InputContentInfo from API 25 and keeps the values
        // itself on older releases.
        target = InputContentInfoCompat(contentUri!!, description!!, linkUri)
    }

    constructor(info: ContentInfo) {
        // Code 3. The ContentInfoDelegate getters and `toString` all read this object.
        this.type = 3
        target = info
    }

    /**
     * Returns the same ContentInfo instance that was passed in, not a copy.
     */
    override fun getWrapped(): ContentInfo {
        return target as ContentInfo
    }

    override fun getSource(): Int {
        return (target as ContentInfo).source
    }

    override fun getClip(): ClipData {
        return (target as ContentInfo).clip
    }

    override fun getFlags(): Int {
        return (target as ContentInfo).flags
    }

    /**
     * Reports the wrapped factory's own feature list, unlike `getSupportedFeatures` below, which
     * is fixed.
     */
    override fun getWebViewFeatures(): Array<String> {
        return ((target as WebViewProviderFactoryBoundaryInterface).supportedFeatures)
    }

    override fun createWebView(webview: WebView): WebViewProviderBoundaryInterface {
        // The wrapped factory returns an untyped object. `castToSuppLibClass` exposes it through
        // the support-library boundary interface so callers get typed methods.
        val delegate = (target as WebViewProviderFactoryBoundaryInterface).createWebView(webview)
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebViewProviderBoundaryInterface::class.java, delegate)
                as WebViewProviderBoundaryInterface
    }

    /**
     * Same pattern as `createWebView`: the wrapped factory's object is re-exposed as the typed
     * boundary interface. The four controller getters below do the same for their own interfaces.
     */
    override fun getStatics(): StaticsBoundaryInterface {
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(
            StaticsBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).statics
        ) as StaticsBoundaryInterface
    }

    /**
     * This feature is reported no matter what the wrapped factory supports.
     */
    override fun getSupportedFeatures(): Array<String> = arrayOf(
        "WEB_MESSAGE_LISTENER"
    )

    override fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface {
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(
            WebkitToCompatConverterBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).webkitToCompatConverter
        ) as WebkitToCompatConverterBoundaryInterface
    }

    override fun getServiceWorkerController(): ServiceWorkerControllerBoundaryInterface {
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(
            ServiceWorkerControllerBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).serviceWorkerController
        ) as ServiceWorkerControllerBoundaryInterface
    }

    override fun getTracingController(): TracingControllerBoundaryInterface {
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(
            TracingControllerBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).tracingController
        ) as TracingControllerBoundaryInterface
    }

    override fun getProxyController(): ProxyControllerBoundaryInterface {
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(
            ProxyControllerBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).proxyController
        ) as ProxyControllerBoundaryInterface
    }

    /**
     * Code 21 collects a flow stored in a ValueHolder through a counting wrapper. Every other code
     * expects a MutableStateFlow, whose `collect` does not return on its own because a state flow
     * never completes.
     */
    override suspend fun collect(collector: StreamCollector<Any?>) {
        when (type) {
            21 -> {
                // Counter starts at 0 and is shared with the CountingCollector for this one
                // collection only.
                val counter = Ref.IntRef()
                try {
                    val holder = target as ValueHolder
                    (holder.value as SourceStream<*>).collect(CountingCollector(counter, collector))
                } catch (e: AbortCollectException) {
                    // 只吞掉本收集器发出的中止
                    if (e.owner !== collector) {
                        // An abort owned by another collector is rethrown, so it still ends that
                        // collector's collection, which may be an outer one.
                        throw e
                    }
                }
            }
            else -> (target as MutableStateStream<*>).collect(collector)
        }
    }

    /**
     * Current state-flow value; only valid when `target` is a MutableStateFlow.
     */
    override val value: Any?
        get() = (target as MutableStateStream<*>).value

    /**
     * 检查数组中所有非空元素是否都通过校验，空数组返回 false
     */
    fun allValid(array: JsonArray, level: Int, path: String?): Boolean {
        val elements = array.asList()
        // An empty array is treated as invalid. Null elements and JsonNull instances are skipped and
        // count as valid.
        if (elements.size == 0) {
            return false
        }
        var valid = true
        // The loop does not stop at the first failure: every non-null element is validated. For
        // [a, null, b] with `a` failing, both `a` and `b` go to the validator and the result is
        // false.
        for (element in elements) {
            if (element != null && element !is JsonNull &&
                !(target as ElementValidator).validate(element, level, path)
            ) {
                valid = false
            }
        }
        return valid
    }

    /**
     * 将 JSON 解析为设置，版本不是 3 时使用默认设置
     * @throws JSONException JSON对象格式错误
     */
    @Throws(JSONException::class)
    fun parseSettings(obj: JSONObject): Settings {
        // A missing or non-integer "settings_version" throws JSONException here, before any
        // defaults apply.
        val version = obj.getInt("settings_version")
        val transform: SettingsTransform
        // Version 3 selects transform kind 4, which parses the JSON. Any other version selects
        // kind 3, which returns the defaults. Example: version 2 logs the error and returns
        // `defaultSettings`.
        if (version != 3) {
            Log.e(
                "FirebaseCrashlytics",
                "Could not determine SettingsJsonTransform for settings version " + version +
                        ". Using default settings values.",
                null
            )
            transform = SettingsTransform(3)
        } else {
            transform = SettingsTransform(4)
        }
        // `target` must be the time provider; it is used both for the defaults and for computing
        // the expiry.
        val timeProvider = target as CurrentTimeProvider
        return when (transform.kind) {
            3 -> SettingsTransform.defaultSettings(timeProvider)
            else -> {
                obj.optInt("settings_version", 0)
                // Fallbacks used when a key is absent: 3600 s cache, 10.0 uploads per minute,
                // backoff base 1.2, 60 s backoff step.
                val cacheDuration = obj.optInt("cache_duration", 3600)
                val onDemandUploadRatePerMinute: Double = obj.optDouble("on_demand_upload_rate_per_minute", 10.0)
                val backOffBase = obj.optDouble("on_demand_backoff_base", 1.2)
                val backOffStepDuration = obj.optInt("on_demand_backoff_step_duration_seconds", 60)
                // Without a "session" object, reading from an empty JSONObject gives the same
                // default of 8 events.
                val sessionData = if (obj.has("session")) {
                    SessionData(obj.getJSONObject("session").optInt("max_custom_exception_events", 8))
                } else {
                    SessionData(JSONObject().optInt("max_custom_exception_events", 8))
                }
                // Unlike the other keys, "features" is required: `getJSONObject` throws
                // JSONException when it is missing.
                val featuresObject = obj.getJSONObject("features")
                val featuresData = FeatureFlags(
                    featuresObject.optBoolean("collect_reports", true),
                    featuresObject.optBoolean("collect_anrs", false),
                    featuresObject.optBoolean("collect_build_ids", false)
                )
                // An explicit "expires_at" wins. Otherwise expiry is now plus the cache duration
                // in ms; e.g. 3600 at time T gives T + 3,600,000. The `1000L` makes the product a
                // Long, so large durations do not overflow Int.
                val expiresAt = if (obj.has("expires_at")) {
                    obj.optLong("expires_at")
                } else {
                    cacheDuration * 1000L + timeProvider.getCurrentTimeMillis()
                }
                Settings(expiresAt, sessionData, featuresData, onDemandUploadRatePerMinute, backOffBase, backOffStepDuration)
            }
        }
    }

    /**
     * 将对象编码为 JSON 字符串，写入出错时返回已写入的内容
     */
    fun encode(value: Any): String {
        val writer = StringWriter()
        try {
            val encoder = target as DataEncoder
            // Only IOException is caught. A `target` that is not a DataEncoder, or any runtime
            // error from the encoder, still propagates.
            encoder.encode(value, writer)
        } catch (e: IOException) {
        }
        return writer.toString()
    }

    override fun onAdLoaded() {
        // `target` must be an AdLoadRequest whose cache, slot and ad are AdCache, AdSlot and
        // LoadedAd. The loaded ad is stored under the slot's key.
        val request = target as AdLoadRequest
        (request.cache as AdCache).loaded.put((request.slot as AdSlot).key, request.ad as LoadedAd)
    }

    override fun onConfigurationChanged(configuration: Configuration?) {
        // Hands the configuration change to the AdView held in `target` through its static
        // accessor.
        AdView.`access$001`(target as AdView, configuration)
    }

    override fun onPostMessage(
        webView: WebView,
        webMessagePayload: InvocationHandler,
        sourceOrigin: Uri,
        isMainFrame: Boolean,
        webMessageCallback: InvocationHandler
    ) {
        // The payload arrives as a raw InvocationHandler and is viewed through the message
        // boundary interface to read its data and ports.
        val boundaryInterface: WebMessageBoundaryInterface =
            BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebMessageBoundaryInterface::class.java, webMessagePayload)
                    as WebMessageBoundaryInterface
        val webMessagePorts = boundaryInterface.ports
        // Sized to the port count; the loop below fills every index, so no null entries are passed
        // on. An empty port array gives an empty array.
        val frameworkPorts =
            arrayOfNulls<WebMessagePortCompat>(webMessagePorts.size)
        // Each raw port is wrapped in its own WebMessagePortImpl, keeping the same index as in the
        // message.
        for (js in webMessagePorts.indices) {
            val port = WebMessagePortImpl(webMessagePorts[js])
            frameworkPorts[js] = port
        }
        // webkit 1.4.0 has no message payloads: the message is read as a string.
        val message =
            WebMessageData(
                boundaryInterface.data,
                frameworkPorts
            )
        val callbackBoundary: JsReplyProxyBoundaryInterface =
            BoundaryInterfaceReflectionUtil.castToSuppLibClass(JsReplyProxyBoundaryInterface::class.java, webMessageCallback)
                    as JsReplyProxyBoundaryInterface
        // `getOrCreatePeer` runs the Callable only when no peer is attached yet. Later messages
        // through the same boundary object therefore reuse one JavaScriptReplyProxyImpl.
        val peer = callbackBoundary.getOrCreatePeer(
            Callable { JavaScriptReplyProxyImpl(callbackBoundary) }
        ) as ReplyProxy
        (target as MessageListener).onPostMessage(webView, message, sourceOrigin, isMainFrame, peer)
    }

    /**
     * Without a current ad record nothing happens, and the reward is not granted.
     */
    override fun onReward(info: ATAdInfo?) {
        val adapter = target as RewardedVideoAdapter
        if (adapter.currentAd != null) {
            adapter.currentAd!!
            val rewarded = adapter.rewardGranted
            // The flag blocks a second grant while it stays true; a later reward callback for the
            // same record does nothing.
            if (!rewarded.get()) {
                rewarded.set(true)
                adapter.grantReward()
            }
        }
    }

    override fun onRewardedVideoAdClosed(info: ATAdInfo?) {
        val adapter = target as RewardedVideoAdapter
        if (adapter.currentAd != null) {
            val record = adapter.currentAd!!
            // Passes the record that is current at close time to the adapter, which handles the
            // close.
            adapter.handleClose(record, false)
        }
    }

    override fun onRewardedVideoAdFailed(error: AdError?) {
        // Default code 100 stays when there is no error or its code is not numeric. For example,
        // "4001" gives 4001, while "abc" throws NumberFormatException, is caught and leaves 100.
        var code = 100
        if (error != null) {
            try {
                val errorCode = error.code
                if (errorCode != null) {
                    code = errorCode.toInt()
                }
            } catch (e: Exception) {
                // 无法解析时保留默认错误码
            }
        }
        val message = error?.toString() ?: "load failed"
        val loadError = AdErrors.create(code, message)
        val format = AdFormat.REWARD
        (target as RewardedVideoAdapter).requestNewAd()
        AbstractAdsEncoder.reportLoadFailure(26, format, loadError)
    }

    override fun onRewardedVideoAdLoaded() {
        val adapter = target as RewardedVideoAdapter
        // Null when there is no reward ad, no status, or no top ad info; that case takes the
        // failure branch at the end.
        val topAdInfo = adapter.rewardAd?.checkAdStatus()?.atTopAdInfo
        var price = 0.0
        if (topAdInfo != null && topAdInfo.ecpm <= 0.0) {
            if (AdUtils.mapNetworkFirmId(topAdInfo.networkFirmId) == 4) {
                price = AdUtils.estimateThreshold(topAdInfo.placementId)
            }
        }
        val loadedIds = AdUtils.reviewedContent
        // 同一广告位已加载过时直接按失败上报
        if (loadedIds.contains(adapter.adUnitId)) {
            // The duplicate is reported with ALREADY_LOADED, and a new ad is still requested.
            val error = AdError2.ALREADY_LOADED
            val format = AdFormat.REWARD
            adapter.requestNewAd()
            AbstractAdsEncoder.reportLoadFailure(26, format, error)
            return
        }
        if (topAdInfo != null) {
            // Rejected sources fail with code 1007 before the unit id is recorded, so a later load
            // of the same unit is not blocked as a duplicate.
            if (AdUtils.isAdmobSource(topAdInfo.extInfoMap)) {
                val error = AdErrors.create(
                    1007,
                    "[Topon" + adapter.toponIndex +
                            "] [\u6fc0\u52b1] \u52a0\u8f7d\u5230\u81ea\u5b9a\u4e49Adapter\uff0c\u5f3a\u5236\u5931\u8d25\uff0cadId\uff1a" +
                            adapter.adUnitId
                )
                val format = AdFormat.REWARD
                adapter.requestNewAd()
                AbstractAdsEncoder.reportLoadFailure(26, format, error)
                return
            }
            // The id is recorded only after both checks pass. From then on, any further load
            // callback for this unit id takes the ALREADY_LOADED branch.
            loadedIds.add(adapter.adUnitId)
            if (topAdInfo.networkFirmId != 2) {
                price = topAdInfo.ecpm
            }
            // A record is created only when none exists. An existing record keeps its earlier ids
            // and eCPM, and the new price is not applied to it.
            if (adapter.currentAd == null) {
                adapter.currentAd = AdInfo()
                val record = adapter.currentAd
                if (record != null) {
                    val format = AdFormat.REWARD
                    record.init(
                        adapter.platformId,
                        AdUtils.mapNetworkFirmId(topAdInfo.networkFirmId),
                        adapter.adUnitId,
                        format
                    )
                }
                val created = adapter.currentAd
                if (created != null) {
                    created.ecpm = price
                }
            }
            if (adapter.currentAd != null) {
                val record = adapter.currentAd!!
                // The callback is optional; when it is null the loaded record stays on the adapter
                // without notice.
                adapter.resultCallback?.invoke(record)
            }
        } else {
            // No top ad info at all: code 1003 is reported, and a new ad is requested first.
            val error = AdErrors.create(
                1003,
                "[Topon" + adapter.toponIndex + "] [\u6fc0\u52b1] \u52a0\u8f7d\u5931\u8d25\uff0cadId\uff1a" +
                        adapter.adUnitId + " code\uff1a2 message\uff1aload failed"
            )
            val format = AdFormat.REWARD
            adapter.requestNewAd()
            AbstractAdsEncoder.reportLoadFailure(26, format, error)
        }
    }

    override fun onRewardedVideoAdPlayClicked(info: ATAdInfo?) {
        val adapter = target as RewardedVideoAdapter
        if (adapter.currentAd != null) {
            val record = adapter.currentAd!!
            // Clicks are reported only while a current record exists.
            adapter.reportClick(record)
        }
    }

    /**
     * Play end is ignored; the reward is granted only through `onReward`.
     */
    override fun onRewardedVideoAdPlayEnd(info: ATAdInfo?) {
    }

    override fun onRewardedVideoAdPlayFailed(error: AdError?, info: ATAdInfo?) {
        // Same code parsing as the load failure, with 100 kept as the fallback.
        var code = 100
        if (error != null) {
            try {
                val errorCode = error.code
                if (errorCode != null) {
                    code = errorCode.toInt()
                }
            } catch (e: Exception) {
                // 无法解析时保留默认错误码
            }
        }
        val adapter = target as RewardedVideoAdapter
        val desc = error?.desc ?: "show failed"
        val showError = AdErrors.create(code, desc)
        // The current record is passed even when it is null, together with the adapter's own
        // format.
        adapter.handleShowFailure(showError, adapter.adFormat, adapter.currentAd)
    }

    override fun onRewardedVideoAdPlayStart(info: ATAdInfo?) {
        val adapter = target as RewardedVideoAdapter
        if (adapter.currentAd != null) {
            val record = adapter.currentAd
            if (record != null) {
                // When a record exists, `info` must be non-null, or these `!!` throw
                // NullPointerException.
                record.networkId = AdUtils.mapNetworkFirmId(info!!.networkFirmId)
            }
            val pricedRecord = adapter.currentAd
            if (pricedRecord != null) {
                pricedRecord.ecpm = AdUtils.getEcpm(info!!)
            }
            val currencyRecord = adapter.currentAd
            if (currencyRecord != null) {
                currencyRecord.currency = info!!.currency
            }
            val shown = adapter.currentAd!!
            // Network, eCPM and currency are updated first, so both the show report and the
            // success handler see the values of this impression.
            adapter.reportShow(shown)
            val impression = adapter.currentAd!!
            adapter.handleShowSuccess(impression)
        }
    }

    override fun then(task: Task<Any?>): Any? {
        return when (type) {
            // Code 23 ignores the task and returns whatever the Callable produces.
            23 -> (target as Callable<*>).call()
            else -> {
                // A successful task's result is forwarded, otherwise its exception when it has one
                // (a cancelled task has none).
                val successful = task.isSuccessful
                // The continuation itself returns null. The forwarded outcome lives only in the
                // pair's completion source, which stays incomplete for a cancelled task.
                // `setResult` and `setException` throw IllegalStateException if that source was
                // already completed.
                val pair = target as TaskPair
                if (successful) {
                    @Suppress("UNCHECKED_CAST")
                    (pair.completion as TaskCompletionSource<Any?>).setResult(task.result)
                } else if (task.exception != null) {
                    @Suppress("UNCHECKED_CAST")
                    (pair.completion as TaskCompletionSource<Any?>).setException(task.exception!!)
                }
                null
            }
        }
    }

    /**
     * Independent of `type`: `target` must be a CompatDelegate, and `onlyVisible` is not used.
     */
    override fun onCloseMenu(menuWrapper: MenuBuilder, onlyVisible: Boolean) {
        (target as CompatDelegate).closeActionMenu(menuWrapper)
    }

    override fun onMenuModeChange(menuWrapper: MenuBuilder) {
        when (type) {
            15 -> {
                // While the overflow menu is showing, the mode change is reported as the
                // action-bar panel closing. Otherwise it is reported as the panel opening, but
                // only when the window callback's `onPreparePanel` accepts the menu.
                val actionBar = target as ToolbarActionBarImpl
                val overflowShowing = actionBar.toolbar.isOverflowMenuShowing()
                val targetWindowCallback = actionBar.windowCallback
                if (overflowShowing) {
                    targetWindowCallback.onPanelClosed(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, menuWrapper)
                } else if (targetWindowCallback.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menuWrapper)) {
                    targetWindowCallback.onMenuOpened(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, menuWrapper)
                }
            }
            17 -> {
                // Codes 17 and any other code other than 15 forward to the same builder callback;
                // a null callback drops the change.
                val menuCallback = (target as MenuCallbacks).builderCallback
                menuCallback?.onMenuModeChange(menuWrapper)
            }
            else -> {
                // With appcompat 1.3.1 a Toolbar has no menu providers: the mode change goes to
                // the callback it was given.
                val callback = (target as MenuCallbacks).builderCallback
                callback?.onMenuModeChange(menuWrapper)
            }
        }
    }

    override fun onMenuItemSelected(menuWrapper: MenuBuilder, item: MenuItem): Boolean {
        return when (type) {
            // Code 15 never handles item selection.
            15 -> false
            17 -> {
                val callbacks = target as MenuCallbacks
                val menuCallback = callbacks.itemClickListener
                var handled = false
                if (menuCallback != null) {
                    // The item goes to the menu view's item click listener (a Toolbar's passes it
                    // on to the Toolbar's own listener).
                    val consumed = menuCallback.onMenuItemClick(item)
                    // A listener returning false, or no listener at all, leaves the result false.
                    if (consumed) {
                        handled = true
                    }
                }
                handled
            }
            else -> {
                (target as MenuCallbacks).builderCallback?.onMenuItemSelected(menuWrapper, item) ?: false
            }
        }
    }

    /**
     * Opening a submenu is reported to the window callback when there is one, and counts as
     * handled either way.
     */
    override fun onOpenSubMenu(menuWrapper: MenuBuilder): Boolean {
        val wrapper = target as CompatDelegate
        val callback: Window.Callback? = wrapper.window.callback
        callback?.onMenuOpened(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, menuWrapper)
        return true
    }

    override fun toString(): String {
        return when (type) {
            // Only code 3 prints the wrapped ContentInfo; every other code uses the default object
            // string.
            3 -> "ContentInfoCompat{${target as ContentInfo}}"
            else -> super.toString()
        }
    }

    companion object {

        /**
         * 从登记表中移除该任务后再将其停止，异常会被忽略
         */
        @JvmStatic
        fun release(job: BackgroundJob?, force: Boolean) {
            // A null job is ignored. The job is removed from the registry by class name before
            // `stop` is called, so it is no longer listed even if `stop` throws. Any Exception
            // from either step is swallowed.
            if (null != job) {
                try {
                    val className = job.javaClass.name
                    if (!TextUtils.isEmpty(className)) {
                        BackgroundJob.running.remove(className)
                    }
                    job.stop(force)
                } catch (e: Exception) {
                }
            }
        }
    }
}
