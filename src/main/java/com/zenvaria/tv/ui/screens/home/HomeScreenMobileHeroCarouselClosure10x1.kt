/*
 * Replaces the hero carousel's item list with a new one while keeping the pager on the same item
 * where it can. Unchanged input returns at once and empty input clears the list. Otherwise it
 * waits for scrolling to stop, finds the shown item in the new list by id and media type, and
 * scrolls the pager there before it publishes the new list.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

internal class HomeScreenMobileHeroCarouselClosure10x1(
    private val incomingItems: List<MediaItem>,
    private val pagerState: PagerState,
    private val heroItems: MutableState<List<MediaItem>>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // List equality compares element by element, so an equal new list does no work.
        if (incomingItems == heroItems.value) return
        if (incomingItems.isEmpty()) {
            heroItems.value = emptyList()
            return
        }

        // Wait until the pager is idle, then keep the item currently shown in view.
        snapshotFlow { pagerState.isScrollInProgress }
            .first(HomeScreenMobileHeroCarouselClosure10x1x2())

        val currentItems = heroItems.value
        val currentPosition = pagerState.currentPage
        // mod keeps the index non-negative and inside the list, e.g. page 7 with 3 items gives
        // item 1.
        val currentAnchor = if (currentItems.isEmpty()) null else currentItems.getOrNull(
            currentPosition.mod(currentItems.size)
        )
        // indexOfFirst gives -1 when the shown item is absent, and coercing that to 0 falls back
        // to the first new item.
        val requestedPage = mobileHeroPageForIndex(
            pagerState.currentPage,
            incomingItems.size,
            incomingItems.indexOfFirst { candidate ->
                currentAnchor != null &&
                    candidate.id == currentAnchor.id &&
                    candidate.mediaType == currentAnchor.mediaType
            }.coerceAtLeast(0)
        )
        // The page is set before heroItems changes, so the new list is published only once the
        // pager has moved.
        pagerState.scrollToPage(requestedPage)
        heroItems.value = incomingItems
    }
}
