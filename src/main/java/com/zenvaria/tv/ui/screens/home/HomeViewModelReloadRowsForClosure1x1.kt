/*
 * Applies one fetched catalog page to the home screen state, but only while this reload is still
 * current for the profile. It first stores the catalog's pagination state, then replaces, removes
 * or appends that catalog's row. Finally it publishes the new row list together with a hasMore map
 * rebuilt from the stored pagination states.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.repository.MediaRepository
import kotlinx.coroutines.CoroutineScope

internal class HomeViewModelReloadRowsForClosure1x1(
    private val model: HomeViewModel,
    private val catalog: CatalogConfig,
    private val page: MediaRepository.CategoryPageResult,
    private val profileId: String,
    private val requestId: Long
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Stops here when the model no longer accepts this profile and request id, so a stale page
        // never overwrites newer state.
        if (!model.isCurrentReload(profileId, requestId)) return

        // Pagination is stored even when the row is skipped below; a null nextOffset falls back to
        // the item count, so 20 items give offset 20.
        model.categoryPaginationStates[catalog.id] = HomeViewModel.CategoryPaginationState(
            page.items.size,
            page.hasMore,
            nextOffset = page.nextOffset ?: page.items.size
        )

        val current = model._uiState.value
        var updated = current.categories
        // Returns -1 when the catalog has no row yet.
        val index = updated.indexOfFirst { it.id == catalog.id }
        // Nothing to show for a row that is not on screen yet
        if (index < 0 && page.items.isEmpty()) return
        updated = updated.toMutableList().apply {
            if (index >= 0) {
                // An empty page removes an existing row instead of leaving it blank.
                if (page.items.isEmpty()) {
                    removeAt(index)
                } else {
                    this[index] = this[index].copy(items = page.items)
                }
            } else {
                // A new row is appended after all existing rows.
                add(Category(id = catalog.id, title = catalog.title, items = page.items))
            }
        }

        model._uiState.value = current.copy(
            categories = updated,
            categoryHasMoreMap = model.categoryPaginationStates.mapValues { it.value.hasMore }
        )
    }
}
