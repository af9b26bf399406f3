/*
 * Click callback that reads the item from a State when invoked, not when built, and passes it to
 * onItemClick.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.State

import com.zenvaria.tv.data.model.MediaItem

internal class LandscapeHomeRowsLayerLandscapeHomeRowsLayerOnCardClickClosure7x1x1x4x2x3x1x3x1x1(
    private val onItemClick: (MediaItem) -> Unit,
    private val currentItem: State<MediaItem>
) : () -> Unit {
    override fun invoke() {
        onItemClick(currentItem.value)
    }
}
