/*
 * Holds a row id with a label, a count and a live flag.
 */
package com.zenvaria.tv.ui.screens.tv.live

data class SportsJumpChip(
    val rowId: String,
    val label: String,
    val count: Int,
    val live: Boolean
)
