/*
 * Runs a click for one episode: the episode callback receives the episode itself when that
 * callback is present, otherwise the index callback receives its position.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.Episode

internal class DetailsScreenDetailsContentClosure8x2x1x3x2x1x2x1x3x1x1(
    private val onEpisodeItemClick: ((Episode) -> Unit)?,
    private val episode: Episode,
    private val onEpisodeClick: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    override fun invoke() { if (onEpisodeItemClick != null) onEpisodeItemClick(episode) else onEpisodeClick(index) }
}
