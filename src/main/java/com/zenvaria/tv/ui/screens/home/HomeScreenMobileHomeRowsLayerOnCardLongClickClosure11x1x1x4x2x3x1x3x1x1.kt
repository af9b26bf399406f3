/*
 * Card long-click action that sends the current item and the fixed continue-watching flag to
 * onItemLongClick.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.State
import com.zenvaria.tv.data.model.MediaItem

internal class HomeScreenMobileHomeRowsLayerOnCardLongClickClosure11x1x1x4x2x3x1x3x1x1(
    private val onItemLongClick: (MediaItem, Boolean) -> Unit,
    private val currentItem: State<MediaItem>,
    private val isContinueWatching: Boolean
) : Function0<Unit> {
    override fun invoke() {
        // The item is read from the State when the action runs, not when it is built.
        onItemLongClick(currentItem.value, isContinueWatching)
    }
}
