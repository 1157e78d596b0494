package maps

/** The property list of an AdReporter event, in the order given. */
object PairMapBuilder {
    fun build(vararg pairs: Pair<String, String>): ArrayList<Pair<String, String>> = arrayListOf(*pairs)
}
