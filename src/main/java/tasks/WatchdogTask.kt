package tasks

import app.ads.AdActivityCloser
import app.ads.InterstitialWatchdog
import app.ads.RewardWatchdog

/**
 * A watchdog's task: 29 (30 s after a rewarded show) and 28 (2 s after its click), 27 and 26 the
 * same for an interstitial. A show still open by then may be closed by AdActivityCloser when the
 * app goes to the background, which ends it as completed.
 */
class WatchdogTask(private val kind: Int) : Runnable {
    override fun run() {
        val owner = if (kind >= 28) RewardWatchdog.owner else InterstitialWatchdog.owner
        if (owner == null || owner.closeReported.get()) return
        AdActivityCloser.controller = owner
        AdActivityCloser.adShowing = true
        AdActivityCloser.closeEnabled = true
        AdActivityCloser.closeAdActivities()
    }
}
