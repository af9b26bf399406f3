/*
 * Builds the YouTube row for search results. When the current trimmed query has loaded videos, the
 * row holds those videos. Otherwise it holds one placeholder action card whose title and subtitle
 * follow the search status. The card is recognised by its reserved id, and
 * youTubeSearchCardPainter gives artwork only to that card.
 */
package com.zenvaria.tv.ui.screens.search

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType

const val YOUTUBE_SEARCH_ROW_ID = "s_yt"
/**
 * Int.MIN_VALUE is reserved so the action card can be told apart from real items by its id alone.
 */
private const val YOUTUBE_SEARCH_ACTION_ID = Int.MIN_VALUE

fun MediaItem.isYouTubeSearchAction(): Boolean = id == YOUTUBE_SEARCH_ACTION_ID

fun MediaItem.isYouTubeVideo(): Boolean = addonNativeAddonId == "arvio_youtube"

@Composable
fun youTubeSearchCategory(
    state: SearchUiState,
    enabled: Boolean,
    isKids: Boolean,
    showWhileLoading: Boolean
): Category? {
    val query = state.query.trim()
    // No row is shown when the feature is disabled, for blank or AI searches, or while the main
    // search loads unless showWhileLoading is set.
    if (!enabled || query.isEmpty() || state.isAiSearch || (state.isLoading && !showWhileLoading)) return null
    // Results kept for an older query are ignored, so typing "cats" after "cat" loaded shows the
    // IDLE button, not stale videos.
    val search = state.youTube.takeIf { it.query == query } ?: YouTubeSearch()
    if (search.status == YouTubeSearchStatus.LOADED && search.videos.isNotEmpty()) {
        return Category(
            id = YOUTUBE_SEARCH_ROW_ID,
            title = stringResource(R.string.youtube_search_row_title),
            items = search.videos
        )
    }
    val subtitle = stringResource(R.string.youtube_search_for, query)
    val (title, itemSubtitle) = when (search.status) {
        YouTubeSearchStatus.LOADING -> stringResource(R.string.youtube_search_loading) to subtitle
        // A LOADED status with an empty video list lands here and shows a no-results card.
        YouTubeSearchStatus.LOADED -> stringResource(R.string.youtube_search_no_results) to subtitle
        YouTubeSearchStatus.FAILED -> stringResource(R.string.youtube_search_failed) to
            stringResource(R.string.youtube_search_retry)
        YouTubeSearchStatus.IDLE -> stringResource(
            if (isKids) R.string.youtube_kids_search_button else R.string.youtube_search_button
        ) to subtitle
    }
    return Category(
        id = YOUTUBE_SEARCH_ROW_ID,
        title = stringResource(R.string.youtube_search_row_title),
        items = listOf(
            MediaItem(
                id = YOUTUBE_SEARCH_ACTION_ID,
                title = title,
                subtitle = itemSubtitle,
                mediaType = MediaType.MOVIE
            )
        )
    )
}

@Composable
fun youTubeSearchCardPainter(item: MediaItem): Painter? =
    if (item.isYouTubeSearchAction()) painterResource(R.drawable.youtube_search_card) else null
