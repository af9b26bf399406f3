/*
 * Jumps playback to the queue entry at the captured index through the shared MusicActions.
 */
package com.zenvaria.tv.ui.screens.music

internal class TvMusicScreenTvQueuePanelClosure2x2x1x2x2x1(
    private val viewModel: MusicActions,
    private val index: Int,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.skipTo(index)
    }
}
