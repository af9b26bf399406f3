/*
 * Picks hero items for a paged mobile carousel and maps a chosen item to a page within a large
 * virtual page range.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.SportsAddonCapabilities
import kotlin.math.abs

internal const val MobileHeroPageCount = 10_000

/**
 * Takes at most five real, non-sports-status items from each of the first two eligible categories.
 */
internal fun mobileHeroItems(categories: List<Category>): List<MediaItem> {
    val sources = categories
        .asSequence()
        .filter { category ->
            category.id != "continue_watching" &&
                !category.id.startsWith("collection_row_") &&
                category.id != "sports" &&
                category.id != "popular_live_tv"
        }
        .map { category ->
            category.items
                .asSequence()
                .filterNot { it.isPlaceholder || it.id <= 0 }
                .filterNot { SportsAddonCapabilities.isSportsHomeStatus(it.status) || SportsAddonCapabilities.isSportsLockedStatus(it.status) }
                .take(5)
                .toList()
        }
        .filter { it.isNotEmpty() }
        .take(2)
        .toList()
    // Interleaves the sources round-robin: sources [a1,a2,a3] and [b1] give a1, b1, a2, a3, and no
    // sources give an empty list.
    val maxSize = sources.maxOfOrNull { it.size } ?: 0
    val merged = buildList {
        repeat(maxSize) { index ->
            sources.forEach { source ->
                source.getOrNull(index)?.let(::add)
            }
        }
    }
    // Duplicates by media type and id keep their first position.
    return merged.distinctBy { it.mediaType to it.id }
}

internal fun mobileHeroPageForIndex(
    currentPage: Int,
    itemCount: Int,
    itemIndex: Int,
): Int {
    // With no items, the middle page, 5000, is returned.
    if (itemCount <= 0) return MobileHeroPageCount / 2
    val targetIndex = itemIndex.coerceIn(0, itemCount - 1)
    // Example: page 5003, 4 items, target 1 gives cycle start 5000 and candidates 4997, 5001 and
    // 5005; 5001 and 5005 tie at distance 2, and the first, 5001, wins.
    val baseCycleStart = currentPage - currentPage.mod(itemCount)
    return listOf(
        baseCycleStart + targetIndex - itemCount,
        baseCycleStart + targetIndex,
        baseCycleStart + targetIndex + itemCount,
    )
        .filter { it in 0 until MobileHeroPageCount }
        .minByOrNull { abs(it - currentPage) }
        ?: targetIndex
}
