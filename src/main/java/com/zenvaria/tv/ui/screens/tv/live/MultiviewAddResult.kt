/*
 * The possible outcomes of adding a channel to multiview: full, already present at an index, or
 * added with the new tile list.
 */
package com.zenvaria.tv.ui.screens.tv.live

sealed class MultiviewAddResult {
    data object Full : MultiviewAddResult()
    data class AlreadyThere(val index: Int) : MultiviewAddResult()
    data class Added(val tiles: List<MultiviewTile>) : MultiviewAddResult()
}
