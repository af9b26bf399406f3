package com.zenvaria.tv.ui.screens.search

/**
 * Both bounds count as years, so 1990 to 1999 is a full decade and 2020 to 2025 is a tail.
 */
data class Decade(val start: Int, val end: Int) {
    // A regular decade spans exactly ten years; anything else is a partial range.
    val isTail: Boolean get() = (end - start) != 9
}
