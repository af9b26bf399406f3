package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicTrack

internal class PlaylistTrackPlayAction(
    private val viewModel: MusicActions,
    private val tracks: List<MusicTrack>,
    private val index: Int,
) : Function0<Unit> {
    override fun invoke() {
        // Starts playback of the whole list from this index, so next and previous follow its
        // order.
        viewModel.play(tracks, index)
    }
}
