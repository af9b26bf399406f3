/*
 * Keeps multiview focus and audio in step: focus always moves, but audio moves only when the index
 * names an existing tile. For example, index 3 with three tiles moves focus alone.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableIntState

/**
 * Moves multiview focus to [index]; audio follows focus only onto a real tile, so focusing the
 * empty add cell keeps the current audio tile.
 */
internal fun selectTile(
    tiles: List<MultiviewTile>,
    focusIndex: MutableIntState,
    audioIndex: MutableIntState,
    index: Int,
) {
    focusIndex.intValue = index
    if (index < tiles.size) audioIndex.intValue = index
}
