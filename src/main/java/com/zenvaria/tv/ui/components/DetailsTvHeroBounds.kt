/*
 * Pairs the rows' height with the hero's vertical shift, which is zero or negative as the rows
 * expand.
 */
package com.zenvaria.tv.ui.components

data class DetailsTvHeroBounds(
    val rowsHeightPx: Int,
    val heroOffsetYPx: Int,
)
