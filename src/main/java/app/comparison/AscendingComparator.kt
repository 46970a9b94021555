package app.comparison

/**
 * A comparator that orders elements by their natural ordering, from least to greatest.
 */
internal object AscendingComparator : Comparator<Comparable<Any?>> {
    override fun compare(a: Comparable<Any?>, b: Comparable<Any?>): Int = 
        a.compareTo(b)

    /**
     * Returns the shared descending singleton instead of wrapping this one.
     */
    override fun reversed(): Comparator<Comparable<Any?>> = DescendingComparator
}
