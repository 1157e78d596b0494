package streams

/** A read-only view of a state holder: its current value. */
interface StateStream<out T> {
    val value: T
}
