package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.ui.graphics.Color

/**
 * Keeps events that were already shown in their previous order, so refreshes don't reshuffle
 * visible rows. New ids go after them in incoming order. Rows missing from previous are dropped,
 * and new rows pass through unchanged.
 */
fun stabilizeSportsRows(
    previous: List<SportsGuideRow>,
    next: List<SportsGuideRow>,
): List<SportsGuideRow> {
    if (previous.isEmpty()) return next

    val previousById = previous.associateBy { it.id }
    return next.map { row ->
        val prior = previousById[row.id] ?: return@map row
        // First position of each event id in the previous row.
        val priorOrder = HashMap<String, Int>(prior.events.size shl 1)
        prior.events.forEachIndexed { index, event ->
            priorOrder.putIfAbsent(event.id, index)
        }
        val reordered = row.events
            .filter { priorOrder.containsKey(it.id) }
            .sortedBy { priorOrder.getValue(it.id) }

        // When the order is already unchanged, the original row instance is returned and no copy
        // is made.
        val stablePrefixMatches = reordered.size == row.events.size &&
            reordered.map { it.id } == row.events.map { it.id }
        if (stablePrefixMatches) {
            row
        } else {
            val leftovers = row.events.filterNot { priorOrder.containsKey(it.id) }
            row.copy(events = reordered + leftovers)
        }
    }
}
