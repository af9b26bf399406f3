/*
 * Click callback holding one album; invoking it calls MusicActions.openAlbum with that album.
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicAlbum

internal class MusicScreenHomeShelvesClosure2x1x3x1x1x2x1x1(
    private val viewModel: MusicActions,
    private val album: MusicAlbum,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.openAlbum(album)
    }
}
