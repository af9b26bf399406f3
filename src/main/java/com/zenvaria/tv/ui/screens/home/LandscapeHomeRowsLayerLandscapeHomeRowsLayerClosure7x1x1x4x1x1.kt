/*
 * Runs in a coroutine and follows the row's LazyListState, passing the category id and the leading
 * visible index to onCategoryVisiblePosition.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow

import com.zenvaria.tv.data.model.Category

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

// Reports the index of the first visible item of the row whenever it changes.
internal class LandscapeHomeRowsLayerLandscapeHomeRowsLayerClosure7x1x1x4x1x1(
    private val rowState: LazyListState,
    private val onCategoryVisiblePosition: (String, Int) -> Unit,
    private val category: Category
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // snapshotFlow re-reads layoutInfo whenever Compose state it reads changes, and
        // distinctUntilChanged stops scrolling that keeps the same first item from firing again.
        snapshotFlow {
            // An empty viewport yields -1, which the check below drops.
            rowState.layoutInfo.visibleItemsInfo.firstOrNull()?.index ?: -1
        }.distinctUntilChanged().collectLatest { firstVisibleIndex ->
            if (firstVisibleIndex >= 0) {
                onCategoryVisiblePosition(category.id, firstVisibleIndex)
            }
        }
    }
}
