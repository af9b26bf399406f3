/*
 * Turns a picked sport filter key into a pickFilter call, together with the shared focus-order
 * array, the last-card array and the filter, scroll-to-top and day-offset state holders.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState

/**
 * Adapter that routes a picked sport filter key into pickFilter.
 */
internal class SportsGuidePaneSportsGuidePaneClosure15x2x1x5x5x3x1(
    private val focusedOrder: Array<Pair<String, List<String>>?>,
    private val lastCard: IntArray,
    private val sportsFilter: MutableState<String>,
    private val scrollTopPending: MutableState<Boolean>,
    private val dayOffset: MutableState<Int>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        // The picked key arrives as it and becomes filter. The other arguments are the same
        // captured holders on every call, so pickFilter acts on shared state rather than copies.
        pickFilter(
                    focusedOrder = focusedOrder, lastCard = lastCard,
                    sportsFilter = sportsFilter, scrollTopPending = scrollTopPending,
                    dayOffset = dayOffset, filter = it,
                )
    }
}
