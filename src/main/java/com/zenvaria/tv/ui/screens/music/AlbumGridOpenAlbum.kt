/*
 * Click callback for an album grid card that passes its captured album to MusicActions.openAlbum.
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicAlbum

internal class AlbumGridOpenAlbum(
    private val viewModel: MusicActions,
    private val album: MusicAlbum,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.openAlbum(album)
    }
}
