/*
 * Click callback for an album-page track row that plays the page's tracks from the captured index
 * through MusicActions.play.
 */
package com.zenvaria.tv.ui.screens.music

internal class AlbumPagePlayAction(
    private val viewModel: MusicActions,
    private val page: MusicPage.Album,
    private val index: Int,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.play(page.tracks, index)
    }
}
