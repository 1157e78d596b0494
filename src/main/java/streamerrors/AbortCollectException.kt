package streamerrors

import java.util.concurrent.CancellationException

/** Stops an upstream collection early; owner is the collector that asked for the stop. */
class AbortCollectException(@JvmField val owner: Any) : CancellationException("Flow was aborted, no more elements needed")
