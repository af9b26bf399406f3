/*
 * Bound play handler that starts playback of the result tracks at one index.
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicSearchResult

internal class TrackPlayAction(
    private val viewModel: MusicActions,
    private val results: MusicSearchResult,
    private val index: Int,
) : () -> Unit {
    override operator fun invoke() {
        viewModel.play(results.tracks, index)
    }
}
