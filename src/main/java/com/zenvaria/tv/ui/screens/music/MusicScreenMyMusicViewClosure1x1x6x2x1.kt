/*
 * No-argument callback that opens the captured playlist by passing its id, not the playlist
 * object, to the actions.
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicPlaylist

internal class MusicScreenMyMusicViewClosure1x1x6x2x1(
    private val viewModel: MusicActions,
    private val playlist: MusicPlaylist,
) : Function0<Unit> {
    override fun invoke() {
        this.viewModel.openPlaylist(this.playlist.id)
    }
}
