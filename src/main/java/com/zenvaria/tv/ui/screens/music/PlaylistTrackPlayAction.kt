/*
 * Click handler that calls viewModel.play on the captured tracks list, starting at position index.
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicTrack

internal class PlaylistTrackPlayAction(
    private val viewModel: MusicActions,
    private val tracks: List<MusicTrack>,
    private val index: Int,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.play(tracks, index)
    }
}
