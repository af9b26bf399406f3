/*
 * Renders one episode row in the episodes drawer. It flags the row as currently playing when its
 * episode number matches, and hands EpisodeRow a remembered EpisodeSelectAndClose action.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.zenvaria.tv.data.model.Episode

class MobilePlayerPanelsMobileEpisodesDrawerLambdaInlinedItemsIndexedDefaultClosure2x0x2x1x0x3(
    private val items: List<Episode>,
    private val currentEpisodeNumber: Int?,
    private val onSelectEpisode: (Episode) -> Unit,
    private val onClose: () -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val ep = items[index]
        // The match is by number, so episodes that share a number are all flagged. When
        // currentEpisodeNumber is null, only an episode whose own number is null matches.
        val isCurrentPlaying = ep.episodeNumber == currentEpisodeNumber
        val selectAndClose = remember(onSelectEpisode, ep, onClose) {
            EpisodeSelectAndClose(onSelectEpisode, ep, onClose)
        }
        EpisodeRow(
            ep,
            isCurrentPlaying,
            selectAndClose,
        )
    }
}
