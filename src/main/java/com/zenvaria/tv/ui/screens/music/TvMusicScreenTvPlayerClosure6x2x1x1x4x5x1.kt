/*
 * Forwards a position value unchanged to seekTo on the shared MusicActions.
 */
package com.zenvaria.tv.ui.screens.music

internal class TvMusicScreenTvPlayerClosure6x2x1x1x4x5x1(
    private val viewModel: MusicActions,
) : Function1<Long, Unit> {
    override fun invoke(it: Long) {
        viewModel.seekTo(it)
    }
}
