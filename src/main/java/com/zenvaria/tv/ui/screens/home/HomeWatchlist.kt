package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem

/** Row id of the home watchlist row. */
internal const val HOME_WATCHLIST_ROW_ID = "home_watchlist"

/** Sorted by source order, then newest additions first. Skips placeholders and blank titles. */
internal fun homeWatchlistDisplayItems(items: List<MediaItem>): List<MediaItem> =
    items.filterNot { it.isPlaceholder || it.title.isBlank() }
        .distinctBy { it.mediaType to it.id }
        .sortedWith(
            compareBy<MediaItem> { it.sourceOrder }
                .thenByDescending { it.addedAt },
        )

/**
 * Removes any existing watchlist row and, when enabled with items, inserts it
 * right after the continue watching row (or at the top).
 */
internal fun withHomeWatchlistRow(
    categories: List<Category>,
    items: List<MediaItem>,
    enabled: Boolean,
): List<Category> {
    // Dropping any old watchlist row first means repeated calls never stack duplicate rows, and a
    // disabled or empty watchlist leaves no stale row.
    val withoutExisting = categories.filter { it.id != HOME_WATCHLIST_ROW_ID }
    if (!enabled || items.isEmpty()) return withoutExisting

    val continueIndex = withoutExisting.indexOfFirst { it.id == "continue_watching" }
    // The row goes directly below "continue_watching" when that row exists; otherwise it becomes
    // the first row at index 0.
    val insertAt = if (continueIndex >= 0) continueIndex + 1 else 0
    return withoutExisting.toMutableList().apply {
        add(
            insertAt,
            Category(
                id = HOME_WATCHLIST_ROW_ID,
                title = "Watchlist",
                items = items,
            ),
        )
    }
}
