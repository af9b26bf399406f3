/*
 * Suspending block that animates the grid back to item index 0 through the supplied state.
 */
package com.zenvaria.tv.ui.screens.collections

import androidx.compose.foundation.lazy.grid.LazyGridState
import kotlinx.coroutines.CoroutineScope

/** Scroll the grid back to the first item. */
internal class CollectionDetailsScreenCollectionItemsGridClosure4x5x1x2x1x1x4x1x1x1(
    private val gridState: LazyGridState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until the animation finishes or its coroutine is cancelled.
        gridState.animateScrollToItem(0)
    }
}
