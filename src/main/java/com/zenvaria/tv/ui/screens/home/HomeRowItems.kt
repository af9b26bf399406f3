/*
 * Shared rules for which cards of a home row focus can land on, and for how cards and rows are
 * keyed in lazy lists. Every focus index on home counts over navigableHomeItems, and the view-all
 * slot sits one past its end, so these helpers must agree with what the rows draw. Card keys
 * combine media type, id and status, so a live channel and a title with the same id stay distinct.
 */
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

/** A card's identity within home: its type, its id and its tag (live channels share ids with titles). */
fun homeRowItemKey(item: MediaItem): String = "${item.mediaType}:${item.id}:${item.status.orEmpty()}"

/**
 * Lazy-list keys for a row's cards: the row's id with each card's key, and a count for a card
 * that stands in the row more than once, so keys stay unique and follow their cards.
 */
fun stableHomeRowItemKeys(categoryId: String, items: List<MediaItem>): List<Any> {
    // Counts each key within this one call, so repeated cards get their suffixes in order of
    // appearance.
    val seen = HashMap<String, Int>()
    return items.map { item ->
        val key = if (item.isPlaceholder) "placeholder:${item.id}" else homeRowItemKey(item)
        // merge stores 1 for a new key or adds 1 to the count, then returns the new count, which
        // is never null here.
        val count = seen.merge(key, 1, Int::plus)!!
        // E.g. in row "r", a card with key k appearing twice gives "r|k" and then "r|k|2", so both
        // keys stay unique and each follows its own card.
        if (count == 1) "$categoryId|$key" else "$categoryId|$key|$count"
    }
}

/** Lazy-list key of a whole row in one of home's layouts ([layout]). */
fun stableHomeRowKey(layout: String, categoryId: String): Any = "$layout|$categoryId"

/** The card at [itemIndex] of row [rowIndex], counted over the row's navigable cards. */
fun getFocusedItem(categories: List<Category>, rowIndex: Int, itemIndex: Int): MediaItem? =
    categories.getOrNull(rowIndex)?.let { navigableHomeItems(it.items).getOrNull(itemIndex) }

/** A live channel's card (its status is "iptv:<channel id>"). */
fun MediaItem.isIptvChannel(): Boolean = status?.startsWith("iptv:") == true
