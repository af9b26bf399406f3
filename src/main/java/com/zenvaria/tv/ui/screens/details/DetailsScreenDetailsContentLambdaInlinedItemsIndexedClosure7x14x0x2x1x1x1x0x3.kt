/*
 * Draws one episode row in a lazy list. It takes the episode at the given index, looks up its
 * playback progress by the episode's identity, and renders an EpisodeCard. The card is marked
 * selected when that identity equals the selected identity, and it is never passed as focused. The
 * click and long-click handlers are built from the episode and index and wrapped in remember, so
 * recomposition reuses them until their inputs change.
 */
package com.zenvaria.tv.ui.screens.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.zenvaria.tv.data.model.Episode
import com.zenvaria.tv.data.model.EpisodeIdentity

class DetailsScreenDetailsContentLambdaInlinedItemsIndexedClosure7x14x0x2x1x1x1x0x3(
    private val items: List<Episode>,
    private val episodePlaybackProgress: Map<EpisodeIdentity, EpisodePlaybackProgress>,
    private val selectedEpisodeIdentity: EpisodeIdentity?,
    private val spoilerBlurEnabled: Boolean,
    private val onEpisodeItemClick: ((Episode) -> Unit)?,
    private val onEpisodeClick: (Int) -> Unit,
    private val onEpisodeItemLongClick: ((Episode) -> Unit)?
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val episode = items[index]
        // Progress is null when the map has no entry for this identity, and the card receives that
        // null as it is.
        val progress = episodePlaybackProgress[episode.identity]
        EpisodeCard(
            episode = episode,
            playbackProgress = progress,
            isSelected = episode.identity == selectedEpisodeIdentity,
            isFocused = false,
            spoilerBlurEnabled = spoilerBlurEnabled,
            onClick = remember(onEpisodeItemClick, episode, onEpisodeClick, index) {
                // The remember keys are the item callback, the episode, the index callback and the
                // index, so changing any of them builds a new handler.
                DetailsScreenDetailsContentClosure8x2x1x3x2x1x2x1x3x1x1(
                    onEpisodeItemClick,
                    episode,
                    onEpisodeClick,
                    index
                )
            },
            onLongClick = onEpisodeItemLongClick?.let { action ->
                remember(action, episode) {
                    DetailsScreenDetailsContentClosure8x2x1x3x2x1x2x1x3x2x1x1(action, episode)
                }
            }
        )
    }
}
