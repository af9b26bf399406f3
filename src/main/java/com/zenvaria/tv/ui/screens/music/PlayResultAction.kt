/*
 * Callback that asks MusicActions to play the whole track list of a search result, starting at the
 * stored index.
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicSearchResult

internal class PlayResultAction(
    private val viewModel: MusicActions,
    private val results: MusicSearchResult,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        viewModel.play(results.tracks, index)
    }
}
