package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.repository.KidsContentFilter

/**
 * Paging helpers for kids browsing, where the kids filter can drop many raw items locally.
 */
object KidsPaging {
    /** True when fewer than [minVisible] raw items pass (or may pass) the kids filter. */
    fun needsMore(
        raw: List<MediaItem>,
        kids: KidsContentFilter.State,
        minVisible: Int,
    ): Boolean {
        // With the kids filter off, nothing is dropped locally, so the raw page size already
        // decides paging.
        if (!kids.isActive) return false
        // Unknown items count as visible so that unrated content does not force extra page loads.
        val visible = raw.count { item ->
            !item.isPlaceholder && (kids.allows(item) || kids.isUnknown(item))
        }
        return visible < minVisible
    }

    /** Maps a focused filtered index back to the raw list (for paging). */
    fun rawIndex(
        raw: List<MediaItem>,
        kids: KidsContentFilter.State,
        displayedIndex: Int,
        lookAhead: Int = 0,
    ): Int {
        if (!kids.isActive || displayedIndex < 0) return displayedIndex
        val filtered = raw.filter { kids.allows(it) }
        // Focus near the end of the filtered list, within lookAhead of the last item, maps to the
        // raw end so the next page is requested early.
        if (displayedIndex >= filtered.size - 1 - lookAhead) {
            return raw.lastIndex
        }
        val item = filtered[displayedIndex]
        // If the item is missing from raw, the raw end is used rather than -1.
        return raw.indexOf(item).takeIf { it >= 0 } ?: raw.lastIndex
    }
}
