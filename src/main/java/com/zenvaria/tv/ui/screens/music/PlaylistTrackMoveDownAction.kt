/*
 * Click handler that asks viewModel to move the captured playlist's track from index to index + 1.
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicPlaylist

internal class PlaylistTrackMoveDownAction(
    private val viewModel: MusicActions,
    private val playlist: MusicPlaylist,
    private val index: Int,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.movePlaylistTrack(playlist.id, index, index + 1)
    }
}
