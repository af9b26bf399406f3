/*
 * Renders one TrackRow per index of the search results' track list. After the skip check, it casts
 * the entry to MusicTrack. It marks the row active when the track's id matches the current
 * playback track. It fetches the track's actions through trackActions and passes a remembered
 * TrackPlayAction that plays results.tracks from this index.
 */
package com.zenvaria.tv.ui.screens.music

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color

import com.zenvaria.tv.music.MusicPlaybackState
import com.zenvaria.tv.music.MusicSearchResult
import com.zenvaria.tv.music.MusicTrack

class MusicScreenSearchResultsViewMBs18nILambdaInlinedItemsIndexedDefaultClosure1x0x0x3(
    private val items: List<Any?>,
    private val playback: MusicPlaybackState,
    private val accent: Long,
    private val state: MusicUiState,
    private val viewModel: MusicActions,
    private val results: MusicSearchResult,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override operator fun invoke(item: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var dirty = changed
        if (changed and 0x6 == 0) {
          dirty = dirty or (if (composer.changed(item)) 0x4 else 0x2)
        }
        if (changed and 0x30 == 0) {
          dirty = dirty or (if (composer.changed(index)) 0x20 else 0x10)
        }
        if (!composer.shouldExecute(
                dirty and 0x93 != 0x92,
                dirty and 1
            )
        ) {
          composer.skipToGroupEnd()
          return
        }
        if (isTraceInProgress()) {
          traceEventStart(
              2039820996,
              dirty,
              -1,
              "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)"
          )
        }
        val track = items[index] as MusicTrack
        composer.startReplaceGroup(1614281682)
        // When playback.current is null, the left side is null, so the row is active only if
        // track.id is null too.
        val active = playback.current?.id == track.id
        val actions = trackActions(track, state.collections, viewModel, composer, 0)
        // Reuse the remembered play action unless the view model, results or index changed
        val invalid = composer.changedInstance(viewModel) or composer.changed(results) or
            ((((dirty and 0x70) xor 0x30) > 32 && composer.changed(index)) || (dirty and 0x30) == 32)
        // Index test above: bits 0x20 give (0x20 xor 0x30) = 16, not above 32, but (0x20 and 0x30)
        // = 32, so the action is rebuilt. Bits 0x10 pass neither test. Bits 0x50 give 0x60 > 32,
        // so the composer is asked.
        var onPlay = composer.rememberedValue()
        if (invalid || onPlay === Composer.Empty) {
          onPlay = TrackPlayAction(viewModel, results, index)
          composer.updateRememberedValue(onPlay)
        }
          // The accent Long is reinterpreted as an unsigned value to build the Color passed to the
          // row.
          TrackRow(
              track,
              active,
              Color(accent.toULong()),
              null,
              true,
              false,
              actions,
              onPlay as () -> Unit,
              composer,
              0x6000,
              0x28
          )
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
          traceEventEnd()
        }
    }
}
