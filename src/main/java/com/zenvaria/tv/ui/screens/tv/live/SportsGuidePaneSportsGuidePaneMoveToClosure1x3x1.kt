package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

/**
 * Reveals the item at [column] in the horizontal list.
 */
internal class SportsGuidePaneSportsGuidePaneMoveToClosure1x3x1(
    private val horizontal: LazyListState,
    private val column: Int,
) : suspend (CoroutineScope) -> Unit {

    /**
     * column is an index in the horizontal list; the scope argument is unused.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        horizontal.revealItem(column)
    }
}
