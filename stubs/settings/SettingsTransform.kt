// Stand-in for Firebase Crashlytics' settings JSON transforms (not served): kind 3 is the
// default-settings transform, kind 4 the settings-version-3 parser (its body is in
// MultiAdapter.parseSettings).
package settings

import com.talrarel.mahjong.puzzle.tower.CurrentTimeProvider
import settingsdata.FeatureFlags
import settingsdata.SessionData
import settingsdata.Settings

class SettingsTransform(@JvmField val kind: Int) {
    companion object {
        /** The settings used when none can be parsed: the parser's own defaults, 3600 s ahead. */
        @JvmStatic
        fun defaultSettings(timeProvider: CurrentTimeProvider): Settings = Settings(
            timeProvider.getCurrentTimeMillis() + 3600 * 1000L,
            SessionData(8),
            FeatureFlags(true, false, false),
            10.0,
            1.2,
            60
        )
    }
}
