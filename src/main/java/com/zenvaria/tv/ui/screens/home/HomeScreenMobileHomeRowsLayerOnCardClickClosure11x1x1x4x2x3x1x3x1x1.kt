/*
 * Card click action that hands the card's item to onItemClick.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.State
import com.zenvaria.tv.data.model.MediaItem

internal class HomeScreenMobileHomeRowsLayerOnCardClickClosure11x1x1x4x2x3x1x3x1x1(
    private val onItemClick: (MediaItem) -> Unit,
    private val currentItem: State<MediaItem>
) : Function0<Unit> {
    override fun invoke() {
        // The item is read from the State at click time, so the latest value is sent.
        onItemClick(currentItem.value)
    }
}
