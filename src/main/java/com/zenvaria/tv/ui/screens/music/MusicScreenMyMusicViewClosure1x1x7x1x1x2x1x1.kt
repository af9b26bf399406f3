/*
 * No-argument callback that opens the captured album through the actions when invoked.
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicAlbum

internal class MusicScreenMyMusicViewClosure1x1x7x1x1x2x1x1(
    private val viewModel: MusicActions,
    private val album: MusicAlbum,
) : Function0<Unit> {
    override fun invoke() {
        this.viewModel.openAlbum(this.album)
    }
}
