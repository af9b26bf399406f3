/*
 * Returns hScroll's current pixel offset, read fresh on each call rather than captured once.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.ScrollState

internal class EpgGridEpgGridClosure22x4x2x1x1x3x3x7x1x1(
    private val hScroll: ScrollState,
) : Function0<Int> {
    override fun invoke(): Int {
        return hScroll.value
    }
}
