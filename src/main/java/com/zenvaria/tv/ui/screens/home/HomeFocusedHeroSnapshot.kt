package com.zenvaria.tv.ui.screens.home

/**
 * Where home's focus is, as the hero follows it: the row and card indices, the focused card's key
 * (blank when no card is there), the key of the title the hero shows and whether the hero itself
 * has focus.
 */
data class HomeFocusedHeroSnapshot(
    val rowIndex: Int,
    val itemIndex: Int,
    val focusedItemKey: String,
    val heroItemKey: String,
    val heroFocused: Boolean,
)
