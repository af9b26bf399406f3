/*
 * Moves one item to a new index in a copy; a move onto its own index returns the receiver itself,
 * not a copy.
 */
package com.zenvaria.tv.util

/**
 * A copy of the list with the item at [from] taken out and put back at [to], the items between
 * shifting by one: [a, b, c, d] with 0 to 2 gives [b, c, a, d].
 */
fun <T> List<T>.withItemMoved(from: Int, to: Int): List<T> {
    if (from == to) return this
    val moved = toMutableList()
    moved.add(to, moved.removeAt(from))
    return moved
}
