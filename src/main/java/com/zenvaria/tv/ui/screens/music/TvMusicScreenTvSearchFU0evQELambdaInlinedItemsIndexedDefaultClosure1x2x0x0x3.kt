/*
 * Renders one track row in the search results list. The track at the given index is compared by id
 * with the currently playing track to decide whether it is the current row. The player-wide
 * isPlaying flag goes to every row. The end action opens the track menu with no extra choices.
 * Play starts the result's full track list at this index. Rows are padded horizontally by 12 dp
 * plus TvGutter.
 */
package com.zenvaria.tv.ui.screens.music

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.zenvaria.tv.music.MusicPlaybackState
import com.zenvaria.tv.music.MusicSearchResult
import com.zenvaria.tv.music.MusicTrack



class TvMusicScreenTvSearchFU0evQELambdaInlinedItemsIndexedDefaultClosure1x2x0x0x3(
    private val items: List<MusicTrack>,
    private val playback: MusicPlaybackState,
    private val accent: Color,
    private val onTrackMenu: (MusicTrack, List<TvChoice>) -> Unit,
    private val viewModel: MusicActions,
    private val results: MusicSearchResult,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val track = items.get(index)
        // Compares ids rather than instances. When nothing is playing, current is null, so no row
        // is marked current.
        val current = playback.current?.id == track.id
        // This flag describes the whole player, not this track. TvTrackRow receives it on every
        // row alongside isCurrent.
        val isPlaying = playback.isPlaying
        val modifier = Modifier.padding(horizontal = 12.dp + TvGutter)
        val onEndAction = remember(onTrackMenu, track) {
            TrackMenuAction(onTrackMenu, track)
        }
        // index is a position in items. It points at the same track in results.tracks only when
        // items holds the same tracks in the same order.
        val onPlay = remember(viewModel, results, index) {
            PlayResultAction(viewModel, results, index)
        }
        TvTrackRow(
            track = track,
            isCurrent = current,
            isPlaying = isPlaying,
            accent = accent,
            modifier = modifier,
            showNumber = true,
            onEndAction = onEndAction,
            onPlay = onPlay,
        )
    }
}
