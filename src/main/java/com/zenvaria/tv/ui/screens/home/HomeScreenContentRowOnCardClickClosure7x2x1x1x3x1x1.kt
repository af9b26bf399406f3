/*
 * A click callback that reads both States only when it is invoked. A card that recomposes with a
 * new item or a new handler can keep this same object and still open the right title.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.State
import com.zenvaria.tv.data.model.MediaItem

/** Opens the slot's current item with the newest click handler. */
internal class HomeScreenContentRowOnCardClickClosure7x2x1x1x3x1x1(
    private val latestOnItemClick: State<(MediaItem) -> Unit>,
    private val currentItem: State<MediaItem>,
) : () -> Unit {
    override fun invoke() {
        latestOnItemClick.value(currentItem.value)
    }
}
