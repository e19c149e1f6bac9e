package app.sort

/** The first sort key of the related titles: their score (the second of each pair), highest first. */
class PrimaryComparator(private val kind: Int) : Comparator<Any?> {
    /**
     * Comparing b before a gives descending order; null scores sort last.
     */
    override fun compare(a: Any?, b: Any?): Int =
        compareValues((b as Pair<*, *>).second as Comparable<Any>?, (a as Pair<*, *>).second as Comparable<Any>?)
}
