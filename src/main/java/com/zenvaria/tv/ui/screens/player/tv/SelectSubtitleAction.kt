package com.zenvaria.tv.ui.screens.player.tv

/** Subtitle-select action: commits [globalIdx] via [onSelectSubtitle]. */
internal class SelectSubtitleAction(
    private val onSelectSubtitle: (Int) -> Unit,
    private val globalIdx: Int
) : () -> Unit {
    /**
     * Passes globalIdx, the index across all subtitles, not the row index.
     */
    override operator fun invoke() = onSelectSubtitle(globalIdx)
}
