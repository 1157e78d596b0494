package app.ads

import android.os.Handler
import android.os.Looper

/** The state of a full-screen show's watchdog: armed by reportShow, marked granted on a click. */
open class Watchdog {
    @JvmField var owner: AdDisplayController? = null
    @JvmField var active = false
    @JvmField var paused = false
    @JvmField var granted = false
    @JvmField var closed = false
    @JvmField val handler = Handler(Looper.getMainLooper())
}

/** The watchdog of the rewarded show in progress. */
object RewardWatchdog : Watchdog()

/** The watchdog of the interstitial show in progress. */
object InterstitialWatchdog : Watchdog()
