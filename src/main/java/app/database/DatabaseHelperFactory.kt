/*
 * Serves two roles: as a SupportSQLiteOpenHelper.Factory it opens databases through the framework
 * factory with the no-backup directory flag, and as an AppsFlyerConversionListener it handles
 * conversion results. Success marks conversion data received, runs sign-up and retention tracking,
 * forwards the data to AdGlobals.config and may log a success start event; failure logs a failure
 * start event. Flags on AppsFlyerManager and the af_result key in KeyValueStore keep these start
 * events from repeating.
 */
package app.database

import android.content.Context
import app.analytics.AppsFlyerManager
import app.device.KeyValueStore
import app.ads.AdGlobals
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.appsflyer.AppsFlyerConversionListener
import com.talrarel.mahjong.puzzle.tower.MahjongTowerPuzzleAdsUtil

class DatabaseHelperFactory(val context: Context) : SupportSQLiteOpenHelper.Factory, AppsFlyerConversionListener {

    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        // A missing callback or an empty name fails fast, because the rebuilt configuration needs
        // both.
        val callback = configuration.callback as SupportSQLiteOpenHelper.Callback?
            ?: throw IllegalArgumentException("Must set a callback to create the configuration.")
        val name = configuration.name as String?
        require(!name.isNullOrEmpty()) {
            "Must set a non-null database name to a configuration that uses the no backup directory."
        }
        // Rebuilds the configuration for this context with the no-backup flag set
        val noBackupConfiguration = SupportSQLiteOpenHelper.Configuration.builder(context)
            .name(name).callback(callback).noBackupDirectory(true).build()
        // The incoming configuration's context is not reused; the database is created against the
        // context given to this factory.
        return FrameworkSQLiteOpenHelperFactory().create(noBackupConfiguration)
    }

    override fun onConversionDataSuccess(data: MutableMap<String, Any>?) {
        val ctx = context
        if (!AppsFlyerManager.conversionDataReceived) {
            AppsFlyerManager.conversionDataReceived = true
        }
        AppsFlyerManager.trackSignUpAndRetention(ctx)
        // Errors from the config callback are swallowed so they cannot stop the start event below.
        try {
            if (AdGlobals.config != null) {
                AdGlobals.config!!.onConversionData(data)
            }
        } catch (e: Throwable) {
        }
        if (AppsFlyerManager.eventsEnabled && !AppsFlyerManager.successReported) {
            // successReported is set before the key check, so within this process the success
            // event is tried once, and a saved af_result key suppresses it entirely.
            AppsFlyerManager.successReported = true
            if (!KeyValueStore.contains("af_result")) {
                KeyValueStore.save("af_result")
                if (AppsFlyerManager.eventsEnabled) {
                    AppsFlyerManager.logStartEvent("success", null)
                }
            }
        }
    }

    override fun onConversionDataFail(error: String?) {
        try {
            if (AdGlobals.config != null) {
                MahjongTowerPuzzleAdsUtil.OutputLog("WzAdLog onFailure error msg:$error")
            }
        } catch (e: Throwable) {
        }
        // Only failureReported limits this event, and it is logged whether or not eventsEnabled is
        // set.
        if (!AppsFlyerManager.failureReported) {
            AppsFlyerManager.failureReported = true
            AppsFlyerManager.logStartEvent("failure", error)
        }
    }

    override fun onAppOpenAttribution(attributionData: MutableMap<String, String>?) {}

    override fun onAttributionFailure(error: String?) {}
}
