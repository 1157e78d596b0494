package app.ads

import android.os.Handler
import android.os.Looper

/** The watchdog of the rewarded show in progress: armed by reportShow, marked granted on a click. */
object RewardWatchdog {
    @JvmField var owner: AdDisplayController? = null
    @JvmField var active = false
    @JvmField var paused = false
    @JvmField var granted = false
    @JvmField var closed = false
    @JvmField val handler = Handler(Looper.getMainLooper())
}

/** The watchdog of the interstitial show in progress, as RewardWatchdog. */
object InterstitialWatchdog {
    @JvmField var owner: AdDisplayController? = null
    @JvmField var active = false
    @JvmField var paused = false
    @JvmField var granted = false
    @JvmField var closed = false
    @JvmField val handler = Handler(Looper.getMainLooper())
}
