// Stand-in for Firebase Crashlytics' settings values (not served): Settings, its SessionData
// and FeatureFlagData, with the fields MultiAdapter.parseSettings fills.
package settingsdata

data class Settings(
    @JvmField val expiresAtMillis: Long,
    @JvmField val sessionData: SessionData,
    @JvmField val featureFlags: FeatureFlags,
    @JvmField val onDemandUploadRatePerMinute: Double,
    @JvmField val onDemandBackoffBase: Double,
    @JvmField val onDemandBackoffStepDurationSeconds: Int
)

data class SessionData(@JvmField val maxCustomExceptionEvents: Int)

data class FeatureFlags(
    @JvmField val collectReports: Boolean,
    @JvmField val collectAnrs: Boolean,
    @JvmField val collectBuildIds: Boolean
)
