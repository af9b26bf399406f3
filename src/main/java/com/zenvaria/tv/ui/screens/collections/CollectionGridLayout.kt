package com.zenvaria.tv.ui.screens.collections

/**
 * Result of [collectionGridLayout]: how many columns fit, and the resulting card width.
 */
internal data class CollectionGridLayout(
    val columns: Int,
    val cardWidthDp: Int
)
