/*
 * Long-click callback that reads the current item from a State when invoked. It passes that item,
 * with the captured continue-watching flag, to onItemLongClick.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.State

import com.zenvaria.tv.data.model.MediaItem

internal class LandscapeHomeRowsLayerLandscapeHomeRowsLayerOnCardLongClickClosure7x1x1x4x2x3x1x3x1x1(
    private val onItemLongClick: (MediaItem, Boolean) -> Unit,
    private val currentItem: State<MediaItem>,
    private val isContinueWatching: Boolean
) : () -> Unit {
    override fun invoke() {
        onItemLongClick(currentItem.value, isContinueWatching)
    }
}
