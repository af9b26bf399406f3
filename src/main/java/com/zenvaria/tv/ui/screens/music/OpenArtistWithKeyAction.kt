/*
 * Keyed click callback for an artist: each call passes the stored key and a freshly built
 * OpenArtistAction to open, which decides what to do with them.
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicArtist

internal class OpenArtistWithKeyAction(
    private val open: (String, () -> Unit) -> Unit,
    private val key: String,
    private val viewModel: MusicActions,
    private val artist: MusicArtist,
) : () -> Unit {
    override fun invoke() = open(key, OpenArtistAction(viewModel, artist))
}
