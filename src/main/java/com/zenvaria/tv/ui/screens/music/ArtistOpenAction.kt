/*
 * Bound click handler that asks the given MusicActions to open one artist.
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicArtist

internal class ArtistOpenAction(
    private val viewModel: MusicActions,
    private val artist: MusicArtist,
) : () -> Unit {
    override operator fun invoke() {
        viewModel.openArtist(artist)
    }
}
