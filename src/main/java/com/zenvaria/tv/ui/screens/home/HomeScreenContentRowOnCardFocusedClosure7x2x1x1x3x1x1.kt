/*
 * A focus callback that reads the newest handler and item from their States when it is invoked. It
 * passes the index fixed at construction, so one object stays valid across recompositions of the
 * same slot.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.State
import com.zenvaria.tv.data.model.MediaItem

/** Reports the card at [index] as focused, with the newest handler and item. */
internal class HomeScreenContentRowOnCardFocusedClosure7x2x1x1x3x1x1(
    private val latestOnItemFocused: State<(MediaItem, Int) -> Unit>,
    private val currentItem: State<MediaItem>,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        latestOnItemFocused.value(currentItem.value, index)
    }
}
