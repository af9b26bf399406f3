/*
 * Click callback for a shelf album card that calls MusicActions.openAlbum with its captured album.
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicAlbum

internal class HomeShelvesSecondOpenAlbum(
    private val viewModel: MusicActions,
    private val album: MusicAlbum,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.openAlbum(album)
    }
}
