/*
 * Tile status: loading, playing, no connection with a limit, or failed with a reason.
 */
package com.zenvaria.tv.ui.screens.tv.live

internal sealed class TileStatus {
    data object Loading : TileStatus()
    data object Playing : TileStatus()
    data class NoConnection(val limit: Int) : TileStatus()
    data class Failed(val reason: String) : TileStatus()
}
