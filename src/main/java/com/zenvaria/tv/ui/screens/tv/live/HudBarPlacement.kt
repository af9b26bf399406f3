package com.zenvaria.tv.ui.screens.tv.live

/**
 * Layout of the live HUD bar: whether it is laid out on one line, its height,
 * and its start, centre and end coordinates in whole pixels.
 */
internal data class HudBarPlacement(
    val oneLine: Boolean,
    val height: Int,
    val startY: Int,
    val centerX: Int,
    val centerY: Int,
    val endY: Int,
)
