/*
 * Click handler that opens the captured album by calling viewModel.openAlbum with it.
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicAlbum


internal class MusicScreenSearchAlbumRowClosure1x1x1x2x1x1(
    private val viewModel: MusicActions,
    private val album: MusicAlbum,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.openAlbum(album)
    }
}
