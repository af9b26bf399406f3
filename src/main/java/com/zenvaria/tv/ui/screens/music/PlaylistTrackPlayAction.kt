package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicTrack

import unnamed.ZeroArgFunction

/**
 * Plays the whole list starting at the tapped track's index.
 */
internal class PlaylistTrackPlayAction(
    private val viewModel: MusicActions,
    private val tracks: List<MusicTrack>,
    private val index: Int,
) : ZeroArgFunction<Unit> {
    override fun invoke() {
        viewModel.play(tracks, index)
    }
}
