/*
 * Holds two bottom-bar measurements in dp: a scroll inset and a full height.
 */
package com.zenvaria.tv.ui.components

data class AppBottomBarClearance(
    val scrollInsetDp: Float,
    val fullHeightDp: Float,
)
