package app.database

import android.content.Context
import app.analytics.AppsFlyerManager
import app.device.KeyValueStore
import app.tracking.AnalyticsTracker
import com.appsflyer.AppsFlyerConversionListener
import com.talrarel.mahjong.puzzle.tower.MahjongTowerPuzzleAdsUtil

/**
 * Builds open helpers whose database file is kept out of backup, and receives the AppsFlyer
 * conversion callbacks.
 */
class DatabaseHelperFactory(val context: Context) : p0.b_2, AppsFlyerConversionListener {

    override fun c(configuration: R4.c_2): p0.c_2 {
        // A missing callback fails with IllegalArgumentException before the name is looked at.
        val callback = configuration.d as l0.j_2?
            ?: throw IllegalArgumentException("Must set a callback to create the configuration.")
        val name = configuration.c as String?
        require(!name.isNullOrEmpty()) {
            "Must set a non-null database name to a configuration that uses the no backup directory."
        }
        // Rebuilds the configuration for this context with the no-backup flag set
        val noBackupConfiguration = R4.c_2(context, name, callback, true)
        return q0.i_2(
            noBackupConfiguration.b as Context,
            noBackupConfiguration.c as String?,
            noBackupConfiguration.d as l0.j_2,
            noBackupConfiguration.a,
        )
    }

    /**
     * Sign-up and retention tracking run on every success callback. The "success" start event is
     * sent at most once: only when the successReported flag is still unset and the "af_result" key
     * is absent.
     */
    override fun onConversionDataSuccess(data: MutableMap<String, Any>?) {
        val ctx = context
        if (!AppsFlyerManager.conversionDataReceived) {
            AppsFlyerManager.conversionDataReceived = true
        }
        AppsFlyerManager.trackSignUpAndRetention(ctx)
        // Errors from forwarding the data are swallowed so the reporting below still runs.
        try {
            if (AppsFlyerManager.callback != null) {
                AnalyticsTracker.onConversionData(data)
            }
        } catch (e: Throwable) {
        }
        if (AppsFlyerManager.resultReportEnabled && !AppsFlyerManager.successReported) {
            AppsFlyerManager.successReported = true
            if (!KeyValueStore.contains("af_result")) {
                // The key is saved before the event is logged, so a later callback never logs it
                // again.
                KeyValueStore.save("af_result")
                if (AppsFlyerManager.resultReportEnabled) {
                    AppsFlyerManager.logStartEvent("success", null)
                }
            }
        }
    }

    /**
     * The failure event is logged once, while failureReported is unset. Log errors are swallowed
     * so that this still happens.
     */
    override fun onConversionDataFail(error: String?) {
        try {
            if (AppsFlyerManager.callback != null) {
                MahjongTowerPuzzleAdsUtil.OutputLog("WzAdLog onFailure error msg:$error")
            }
        } catch (e: Throwable) {
        }
        if (!AppsFlyerManager.failureReported) {
            AppsFlyerManager.failureReported = true
            AppsFlyerManager.logStartEvent("failure", error)
        }
    }

    /**
     * Only conversion data is handled; attribution callbacks are ignored.
     */
    override fun onAppOpenAttribution(attributionData: MutableMap<String, String>?) {}

    override fun onAttributionFailure(error: String?) {}
}
