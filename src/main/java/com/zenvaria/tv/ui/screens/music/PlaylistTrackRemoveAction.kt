/*
 * Click handler that asks viewModel to remove the entry at index from the playlist with
 * playlist.id.
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicPlaylist

internal class PlaylistTrackRemoveAction(
    private val viewModel: MusicActions,
    private val playlist: MusicPlaylist,
    private val index: Int,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.removeFromPlaylist(playlist.id, index)
    }
}
