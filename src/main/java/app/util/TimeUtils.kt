package app.util

object TimeUtils {
    /** Whole seconds of a span given in seconds. */
    fun toSeconds(seconds: Double): Double = Math.floor(seconds)
}
