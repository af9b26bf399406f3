/*
 * Click handler bound to one item. It reads latestOnItemClick when clicked, so the newest callback
 * receives that item.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.State
import com.zenvaria.tv.data.model.MediaItem

internal class NetflixHomeNetflixContentRowOnClickClosure6x2x1x3x1x1(
    val item: MediaItem,
    val latestOnItemClick: State<(MediaItem) -> Unit>
) : () -> Unit {
    override fun invoke() {
        latestOnItemClick.value.invoke(item)
    }
}
