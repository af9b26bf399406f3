/*
 * Extends Comparator2 for comparable types with one extra before-check on two Comparable values.
 */
package unnamed

interface Ordering<T : Comparable<in T>> : Comparator2<T> {
    fun isBefore(value1: Comparable<*>, value2: Comparable<*>): Boolean
}
