package holders

/** Holds one value: the upstream of a take (MultiAdapter type 21). */
class ValueHolder(@JvmField var value: Any?)
