package records

/** A value built by TaggedValue.build(): a code, a long value and a name. */
data class StatusEntry(val code: Int, val value: Long, val name: String)
