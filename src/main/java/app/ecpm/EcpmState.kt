package app.ecpm

import app.ads.CommonPrefs

/**
 * The revenue totals of the shows (in currency units): the running total behind the Ad_Revenue_*
 * milestones and the three tROAS buckets; start() loads them as CommonPrefs.putDouble stored them.
 */
object EcpmState {
    @JvmField var myEcpm = 0.0
    @JvmField var oldEcpm1 = 0.0
    @JvmField var oldEcpm2 = 0.0
    @JvmField var oldEcpm3 = 0.0

    @JvmStatic
    fun start() {
        myEcpm = load("MyEcpm")
        oldEcpm1 = load("MyOldEcpm1")
        oldEcpm2 = load("MyOldEcpm2")
        oldEcpm3 = load("MyOldEcpm3")
    }

    private fun load(key: String): Double = CommonPrefs.mmkv.getString(key, null)?.toDoubleOrNull() ?: 0.0
}
