package streams

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import streamerrors.AbortCollectException

/**
 * The collector of a take(count): passes values downstream, counts them in the shared counter
 * and aborts the upstream once count values went through. The merged code passes no count: one
 * value, as in take(1).
 */
class CountingCollector(
    private val consumed: Ref.IntRef,
    private val downstream: FlowCollector<Any?>,
    private val count: Int = 1
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        downstream.emit(value)
        if (++consumed.element >= count) {
            throw AbortCollectException(downstream)
        }
    }
}
