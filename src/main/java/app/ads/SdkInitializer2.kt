package app.ads

import androidx.appcompat.app.AppCompatActivity
import com.anythink.core.api.ATSDK
import com.anythink.core.api.ATSDKInitListener
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.talrarel.mahjong.puzzle.tower.MahjongTowerPuzzleAdsUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The SDK init steps SdkInitializer runs: 2 initialises AppLovin MAX and 3 TopOn (each answers
 * whether it succeeded); 1 starts the first preloads and then shows the app-open ad on the main
 * activity. Written as a factory of the block that SdkInitializer hands to async/launch.
 */
fun SdkInitializer2(kind: Int): suspend CoroutineScope.() -> Any? = {
    val settings = AdGlobals.sdkSettings
    val context = AdGlobals.getAppContext()
    when (kind) {
        2 -> settings != null && context != null && suspendCoroutine { cont ->
            AppLovinSdk.getInstance(context).initialize(
                AppLovinSdkInitializationConfiguration.builder(settings.maxSdkKey, context).build()
            ) { cont.resume(true) }
        }
        3 -> settings != null && context != null && suspendCoroutine { cont ->
            ATSDK.init(context, settings.toponAppId, settings.toponAppKey, object : ATSDKInitListener {
                override fun onSuccess() = cont.resume(true)
                override fun onFail(errorMsg: String?) = cont.resume(false)
            })
        }
        else -> withContext(Dispatchers.Main) {
            AdDisplayer.PRELOADER.tryLoad(true)
            AdHelper.preloader.tryLoad(true)
            RewardAdHolder.rewardHolder.tryLoad(true)
            MahjongTowerPuzzleAdsUtil.interstitialPreloader.tryLoad(true)
            val activity = AppOpenAdLoader(0, SdkInitializer.mainActivity).run() as AppCompatActivity
            AppOpenAdLoader(1, activity).run()
        }
    }
}
