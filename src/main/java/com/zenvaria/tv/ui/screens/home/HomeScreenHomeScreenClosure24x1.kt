/*
 * Watches the focused row, the focused item and the sidebar flag through a Compose snapshot flow.
 * For the focused row's category, it asks the view model whether to load the next page. Nothing
 * runs when home background work is not allowed.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import com.zenvaria.tv.data.model.Category
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Loads the next page of the focused row whenever focus moves within the rows.
 */
internal class HomeScreenHomeScreenClosure24x1(
    private val allowHomeBackgroundWork: Boolean,
    private val focusState: HomeFocusState,
    private val viewModel: HomeViewModel,
    private val latestDisplayCategories: State<List<Category>>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!allowHomeBackgroundWork) return

        // distinctUntilChanged skips a repeat of the same triple, and collectLatest cancels any
        // handler still running when focus moves again.
        snapshotFlow {
            Triple(
                focusState.currentRowIndex,
                focusState.currentItemIndex,
                focusState.isSidebarFocused
            )
        }
            .distinctUntilChanged()
            .collectLatest { (rowIndex, itemIndex, sidebarFocused) ->
                if (sidebarFocused) return@collectLatest
                // When the row index is out of range for the current rows, the handler ends
                // without loading.
                val category = latestDisplayCategories.value.getOrNull(rowIndex) ?: return@collectLatest
                viewModel.maybeLoadNextPageForCategory(category.id, itemIndex)
            }
    }
}
