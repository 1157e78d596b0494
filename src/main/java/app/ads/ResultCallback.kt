package app.ads

import app.ads.model.AdInfo

/** Load callback: invoked with the loaded ad's AdInfo, or null when the load failed. */
fun interface ResultCallback {
    operator fun invoke(info: AdInfo?)
}
