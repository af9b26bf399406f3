/*
 * Removes the queue entry at the captured index through the shared MusicActions when invoked.
 */
package com.zenvaria.tv.ui.screens.music

internal class TvMusicScreenTvQueuePanelClosure2x2x1x2x1x1(
    private val viewModel: MusicActions,
    private val index: Int,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.removeFromQueue(index)
    }
}
