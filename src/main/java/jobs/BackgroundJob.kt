package jobs

import java.util.concurrent.ConcurrentHashMap

/** A job that runs in the background; the running ones are registered by class name. */
abstract class BackgroundJob {
    abstract fun stop(force: Boolean)

    companion object {
        @JvmField
        val running: MutableMap<String, BackgroundJob> = ConcurrentHashMap()
    }
}
