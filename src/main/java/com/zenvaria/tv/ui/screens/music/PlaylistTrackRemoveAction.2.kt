package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicPlaylist

internal class PlaylistTrackRemoveAction(
    private val viewModel: MusicActions,
    private val playlist: MusicPlaylist,
    private val index: Int,
) : Function0<Unit> {
    override fun invoke() {
        // Removes by position, so an index taken before the playlist changed can point at another
        // track.
        viewModel.removeFromPlaylist(playlist.id, index)
    }
}
