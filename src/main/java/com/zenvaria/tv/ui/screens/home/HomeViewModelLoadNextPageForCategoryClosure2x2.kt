/*
 * Applies one fetched category page to the home screen state, as a suspend block whose coroutine
 * scope goes unused. It first records the merged item count and the page's hasMore flag in the
 * shared pagination object, then replaces the UI state with a copy in which only the category with
 * the matching id gets the combined items and an updated hasMore entry.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.repository.MediaRepository
import kotlinx.coroutines.CoroutineScope

internal class HomeViewModelLoadNextPageForCategoryClosure2x2(
    private val requestId: Long,
    private val viewModel: HomeViewModel,
    private val pagination: HomeViewModel.CategoryPaginationState,
    private val realItems: List<MediaItem>,
    private val uniqueNewItems: List<MediaItem>,
    private val result: MediaRepository.CategoryPageResult,
    private val categoryId: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A newer home load has started; this page belongs to a stale request.
        if (requestId != viewModel.loadHomeRequestId) {
            return
        }
        // For example, 20 kept items plus 8 new ones store a count of 28.
        pagination.loadedCount = realItems.size + uniqueNewItems.size
        pagination.hasMore = result.hasMore
        val current = viewModel._uiState.value
        viewModel._uiState.value = current.copy(
            categories = current.categories.map { category ->
                if (category.id == categoryId) {
                    category.copy(items = realItems + uniqueNewItems)
                } else {
                    category
                }
            },
            categoryHasMoreMap = current.categoryHasMoreMap + (categoryId to result.hasMore)
        )
    }
}
