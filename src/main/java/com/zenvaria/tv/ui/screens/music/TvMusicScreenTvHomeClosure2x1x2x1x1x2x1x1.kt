/*
 * Keeps the actions, state and index given at construction; each call passes the kept state's
 * recent list and index to play.
 */
package com.zenvaria.tv.ui.screens.music

/** Plays the home's recent tracks from the card at [index], so the rest of them follow it. */
internal class TvMusicScreenTvHomeClosure2x1x2x1x1x2x1x1(
    private val viewModel: MusicActions,
    private val state: MusicUiState,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        viewModel.play(state.taste.recent, index)
    }
}
