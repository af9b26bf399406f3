package com.zenvaria.tv.ui.screens.tv.live

/**
 * Active and maximum connection counts of a busy account, with the index of
 * the focused option.
 */
data class LiveAccountBusy(
    val active: Int,
    val max: Int,
    val focusedIndex: Int = 0,
)
