/*
 * Renders one episode card in a lazy episode rail for a given index. Focus is derived from the
 * shared focus-section and episode-index states, and selection from the selected episode identity.
 * The click handler is built once per index.
 */
package com.zenvaria.tv.ui.screens.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp

import com.zenvaria.tv.data.model.Episode
import com.zenvaria.tv.data.model.EpisodeIdentity
import com.zenvaria.tv.ui.focus.FocusSection

class DetailsScreenDetailsEpisodeRailEXZ4JBQLambdaInlinedItemsIndexedClosure2x0x0x0x3(
    private val items: List<Episode>,
    private val episodePlaybackProgress: Map<EpisodeIdentity, EpisodePlaybackProgress>,
    private val selectedEpisodeIdentity: EpisodeIdentity?,
    private val episodeCardWidth: Dp,
    private val episodeFixedFocus: Boolean,
    private val spoilerBlurEnabled: Boolean,
    private val currentFocusedSection: State<FocusSection>,
    private val currentEpisodeIndex: State<Int>,
    private val currentOnEpisodeClick: State<(Int) -> Unit>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val episode = items[index]
        // Both conditions must hold. With the section at EPISODES and the current episode index at
        // 3, only item 3 is focused, and any other section leaves every card unfocused.
        val isFocused = currentFocusedSection.value == FocusSection.EPISODES && index == currentEpisodeIndex.value
        // Remembered per index so the card keeps a stable click callback across recompositions.
        val onEpisodeClick = remember(index) {
            // The closure gets the State object and the index. Only index is a remember key, so
            // the closure is rebuilt when the index changes but not when the callback State
            // changes.
            DetailsScreenDetailsEpisodeRailOnClickForEpisodeClosure1x1x1x1x5x1x1(currentOnEpisodeClick, index)
        }
        EpisodeCard(
            episode = episode,
            playbackProgress = episodePlaybackProgress[episode.identity],
            isSelected = episode.identity == selectedEpisodeIdentity,
            width = episodeCardWidth,
            isFocused = !episodeFixedFocus && isFocused,
            spoilerBlurEnabled = spoilerBlurEnabled,
            onClick = onEpisodeClick
        )
    }
}
