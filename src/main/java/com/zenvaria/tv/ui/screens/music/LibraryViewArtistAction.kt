/*
 * Wraps one artist and the music actions as a no-argument callback that opens that artist when
 * invoked.
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicArtist

internal class LibraryViewArtistAction(
    private val viewModel: MusicActions,
    private val artist: MusicArtist,
) : Function0<Unit> {
    override fun invoke() {
        this.viewModel.openArtist(this.artist)
    }
}
