package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.ui.unit.dp

/**
 * Motion constants shared by the Live TV screen.
 */
object LiveMotion {
    /** How far content slides in when the screen is entered. */
    val PAGE_ENTER_OFFSET = 40.dp

    /** Length of that slide, in milliseconds. */
    const val PAGE_ENTER_MS = 260
}
