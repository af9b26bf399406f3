/*
 * Wraps a MusicActions call as a no-argument callback that opens the stored artist when invoked.
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicArtist

internal class OpenArtistAction(
    private val viewModel: MusicActions,
    private val artist: MusicArtist,
) : () -> Unit {
    override fun invoke() = viewModel.openArtist(artist)
}
