package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem

/**
 * The cards of a home row that D-pad focus moves over: the loaded titles, or the placeholders
 * while nothing has loaded yet (rows draw the same list, so focus and card indices agree).
 */
fun navigableHomeItems(items: List<MediaItem>): List<MediaItem> =
    if (items.any { !it.isPlaceholder }) items.filterNot { it.isPlaceholder } else items

/** True for a card that OK, Menu or a click may act on: any loaded title, not a placeholder. */
fun isActionableHomeItem(item: MediaItem): Boolean = !item.isPlaceholder

/** A row offers "View all" when more pages of it can load and it shows loaded titles. */
fun homeRowSupportsViewAll(category: Category, hasMore: Boolean): Boolean =
    hasMore && category.items.any(::isActionableHomeItem)

/**
 * Focus index of a row's view-all card, one past its last navigable card, or -1 when the row
 * shows none.
 */
fun homeRowViewAllIndex(category: Category, hasMore: Boolean): Int =
    if (homeRowSupportsViewAll(category, hasMore)) navigableHomeItems(category.items).size else -1

/** [index] kept within the row's navigable cards (0 for a row without any). */
fun clampHomeItemIndex(items: List<MediaItem>, index: Int): Int =
    index.coerceIn(0, (navigableHomeItems(items).size - 1).coerceAtLeast(0))
