/*
 * Puts a freshly built Favorite TV category into the Home UI state in place of the row whose id is
 * favorite_tv, and leaves the state alone when no such row exists.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category
import kotlinx.coroutines.CoroutineScope

internal class HomeViewModelRefreshFavoriteTvEpgClosure1x2(
    private val viewModel: HomeViewModel,
    private val titled: Category,
    private val networkFetch: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val updated = viewModel._uiState.value.categories.toMutableList()
        val idx = updated.indexOfFirst { it.id == "favorite_tv" }
        if (idx >= 0) {
            updated[idx] = titled
            // Assigning a copied state built from a new list, rather than changing the current
            // list in place, gives observers a new value.
            viewModel._uiState.value = viewModel._uiState.value.copy(categories = updated)
            System.err.println(
                "[EPG-Refresh] Updated Favorite TV row (network=$networkFetch)"
            )
        }
    }
}
