/*
 * Watches a row's scroll position and reports each new index of its first visible item, paired
 * with the row's category id.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import com.zenvaria.tv.data.model.Category
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

/** Reports the index of the row's first visible item for its category. */
internal class HomeScreenMobileHomeRowsLayerClosure11x1x1x4x1x1(
    private val rowState: LazyListState,
    private val onCategoryVisiblePosition: (String, Int) -> Unit,
    private val category: Category
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // An empty viewport maps to -1, and distinctUntilChanged makes only real index changes
        // reach the callback, not every scroll frame.
        val flow = snapshotFlow { rowState.layoutInfo.visibleItemsInfo.firstOrNull()?.index ?: -1 }
            .distinctUntilChanged()
        flow.collectLatest { value ->
            if (value >= 0) {
                // The -1 sentinel is skipped here, so the callback only ever gets valid indices.
                onCategoryVisiblePosition(category.id, value)
            }
        }
    }
}
