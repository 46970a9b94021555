package app.comparison

/**
 * A comparator that orders elements by their natural ordering, in reverse.
 */
internal object DescendingComparator : Comparator<Comparable<Any?>> {
    /**
     * Arguments are swapped to invert the natural order.
     */
    override fun compare(a: Comparable<Any?>, b: Comparable<Any?>): Int = 
        b.compareTo(a)

    /**
     * Reversing yields the ascending singleton again.
     */
    override fun reversed(): Comparator<Comparable<Any?>> = AscendingComparator
}
