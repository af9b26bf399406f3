package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.ui.focus.focusRevealDelta

fun settingsCategoryScrollDelta(
    itemOffset: Int,
    itemSize: Int,
    viewportStart: Int,
    viewportEnd: Int,
    center: Boolean
): Float {
    // Clamped so an inverted viewport counts as size zero.
    val viewportSize = maxOf(0, viewportEnd - viewportStart)
    val itemStart = itemOffset - viewportStart
    // Center the item when requested and it fits inside the viewport
    if (center && itemSize < viewportSize) {
        // Example: viewport 0..1000, item at 600 with size 200 gives 600 - 400 = 200, leaving the
        // item at 400..600.
        return itemStart - (viewportSize - itemSize) / 2f
    }
    return focusRevealDelta(itemStart, itemStart + itemSize, viewportSize)
}
