package json.codec

/** Marks a path level that TaggedValue.toPath leaves out. */
object Tombstone {
    @JvmField
    val instance: Any = this
}
