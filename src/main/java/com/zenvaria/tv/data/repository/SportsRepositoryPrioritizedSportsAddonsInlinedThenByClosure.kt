/*
 * Uses the wrapped comparator's result when it is nonzero; on a tie it orders by name, using id
 * instead of a blank name.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.Addon
import java.util.Comparator

class SportsRepositoryPrioritizedSportsAddonsInlinedThenByClosure(
    private val thenBy: Comparator<Addon>
) : Comparator<Addon> {
    override fun compare(a: Addon, b: Addon): Int = thenBy.compare(a, b)
        .takeIf { it != 0 }
        ?: compareValues(a.name.ifBlank { a.id }, b.name.ifBlank { b.id })
}
