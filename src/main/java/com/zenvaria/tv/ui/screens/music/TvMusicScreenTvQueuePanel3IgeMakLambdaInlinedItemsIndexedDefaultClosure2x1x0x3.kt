/*
 * Renders one row of the playback queue panel inside an indexed lazy list. items maps each list
 * position to a position in playback.queue. The row looks that position up and draws a TvTrackRow
 * with a close icon, whose end action and play action are both built from the queue position. Only
 * the first list row carries firstFocus. Both callbacks are remembered per viewModel and queue
 * position, so recompositions reuse them.
 */
package com.zenvaria.tv.ui.screens.music

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

import com.zenvaria.tv.R
import com.zenvaria.tv.music.MusicPlaybackState


class TvMusicScreenTvQueuePanel3IgeMakLambdaInlinedItemsIndexedDefaultClosure2x1x0x3(
    private val items: List<Int>,
    private val playback: MusicPlaybackState,
    private val firstFocus: FocusRequester,
    private val accent: Color,
    private val viewModel: MusicActions,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // index is a list position and queueI is a queue position. For example, items = [3, 5]
        // makes list row 1 show playback.queue[5]. items[index] throws if index is not below
        // items.size.
        val queueI = items[index]
        // Queue positions that are no longer in the playback queue render nothing.
        val track = playback.queue.getOrNull(queueI)
        if (track != null) {
            // Only row 0 attaches firstFocus. If row 0's queue position has no track, nothing is
            // rendered and firstFocus stays unattached.
            val modifier = if (index == 0) Modifier.focusRequester(firstFocus) else Modifier
            val endIcon = Icons.Default.Close
            val endIconDescription =
                stringResource(R.string.music_remove_from_queue)
            // Keyed on viewModel and queueI, so the callback is rebuilt only when the row comes to
            // show a different queue position.
            val onEndAction = remember(viewModel, queueI) {
                TvMusicScreenTvQueuePanelClosure2x2x1x2x1x1(viewModel, queueI)
            }
            val onPlay = remember(viewModel, queueI) {
                TvMusicScreenTvQueuePanelClosure2x2x1x2x2x1(viewModel, queueI)
            }
            // Queue rows pass false for isCurrent and isPlaying whatever the playback state is, so
            // no queue row is drawn as the current or playing track.
            TvTrackRow(
                track = track,
                isCurrent = false,
                isPlaying = false,
                accent = accent,
                focusModifier = modifier,
                showNumber = true,
                endIcon = endIcon,
                endIconDescription = endIconDescription,
                onEndAction = onEndAction,
                onPlay = onPlay,
            )
        }
    }
}
