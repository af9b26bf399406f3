/*
 * Bundles one episode with two callbacks into a no-argument action that selects the episode first
 * and then closes.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import com.zenvaria.tv.data.model.Episode

internal class EpisodeSelectAndClose(
    private val onSelectEpisode: (Episode) -> Unit,
    private val ep: Episode,
    private val onClose: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onSelectEpisode(ep)
        onClose()
    }
}
