package app.comparison

/**
 * Returns a comparator that uses a sequence of selector functions to derive a value from an instance of type [T]
 * and return it's natural order to compare two instances of type [T].
 *
 * If a selector function returns different values for the two objects,
 * the result of its comparison is returned and the further selectors are not called.
 * If the selector returns equal values for the objects,
 * the next selector is invoked.
 */
public fun <T> compareByNullable(vararg selectors: (T) -> Comparable<*>?): Comparator<T> {
    // Zero selectors throw IllegalArgumentException when the comparator is created, not when it is
    // used.
    require(selectors.isNotEmpty())
    return Comparator<T> { a, b ->
        compareBySelectors(a, b, selectors)
    }
}

/**
 * Compares two instances of type [T] using a sequence of selector functions.
 *
 * The result of the first selector whose values differ is returned; zero if all are equal.
 */
public fun <T> compareNullableBy(a: T, b: T, vararg selectors: (T) -> Comparable<*>?): Int {
    // Zero selectors throw IllegalArgumentException.
    require(selectors.isNotEmpty())
    return compareBySelectors(a, b, selectors)
}

/**
 * Each selector runs on both objects, and later selectors are skipped once one differs. For
 * example, with selectors age then name, (30, "b") vs (30, "a") ties on age and returns the
 * positive name result.
 */
private fun <T> compareBySelectors(o1: T, o2: T, selectors: Array<out (T) -> Comparable<*>?>): Int {
    selectors.forEach { fn ->
        val v1 = fn(o1)
        val v2 = fn(o2)
        val diff = compareNullable(v1, v2)
        if (diff != 0) return diff
    }

    return 0
}

/**
 * Compares two nullable comparable values by their natural order in ascending order.
 *
 * A `null` value is considered to be less than any non-null value.
 *
 * @return zero if arguments are equal, a negative number if this value is less than the other, or a positive number if this value is greater.
 */
public fun <T : Comparable<*>> compareNullable(a: T?, b: T?): Int {
    // Identity also covers two nulls.
    if (a === b) return 0
    // Null sorts before every non-null value.
    if (a == null) return -1
    if (b == null) return 1
    // Values of unrelated types fail at runtime inside compareTo.
    @Suppress("UNCHECKED_CAST")
    return (a as Comparable<Any>).compareTo(b)
}

/**
 * Returns a comparator that orders comparable values by their natural ordering.
 */
@Suppress("UNCHECKED_CAST")
public fun <T : Comparable<T>> ascendingOrder(): Comparator<T> = AscendingComparator as Comparator<T>
