/*
 * Composes one row of a playlist's track list. It marks the row as current by comparing its track
 * id with playback.current and passes the playing flag and accent along. TvTrackRow gets two
 * remembered actions: one opens the track menu, the other starts playback of tracks at this index.
 * Each action is rebuilt only when an input it captures changes, so unchanged rows keep the same
 * lambda instances.
 */
package com.zenvaria.tv.ui.screens.music

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color

import com.zenvaria.tv.music.MusicPlaybackState
import com.zenvaria.tv.music.MusicPlaylist
import com.zenvaria.tv.music.MusicTrack

class TvMusicScreenTvPlaylistPageFWhpE4ELambdaInlinedItemsIndexedDefaultClosure6x0x4x0x0x3(
    private val items: List<MusicTrack>,
    private val playback: MusicPlaybackState,
    private val accent: Color,
    private val playlist: MusicPlaylist?,
    private val removeLabel: String,
    private val viewModel: MusicActions,
    private val onTrackMenu: (MusicTrack, List<TvChoice>) -> Unit,
    private val tracks: List<MusicTrack>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var changed = changed
        if (changed and 6 == 0) {
            changed = changed or (if (composer.changed(scope)) 4 else 2)
        }
        if (changed and 48 == 0) {
            changed = changed or (if (composer.changed(index)) 32 else 16)
        }
        // As in the recent-tracks card, the body is skipped only when scope and index both report
        // the same with the low bit clear.
        if (composer.shouldExecute(changed and 147 != 146, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(2039820996, changed, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)")
            }
            val track = items[index]
            composer.startReplaceGroup(1544056621)
            val current = playback.current
            // A null current gives a null id, which matches only a null track.id.
            val isCurrent = current?.id == track.id
            val isPlaying = playback.isPlaying
            val menuChanged = composer.changed(playlist) or composer.changed(removeLabel) or composer.changedInstance(viewModel) or
                ((((changed and 112) xor 48) > 32 && composer.changed(index)) || (changed and 48) == 32) or
                composer.changed(onTrackMenu) or composer.changed(track)
            // menuChanged joins its checks with or, which does not short-circuit, so every changed
            // call runs and records its value even after one returns true.
            var menuAction = composer.rememberedValue()
            if (menuChanged || menuAction === Composer.Empty) {
                menuAction = PlaylistTrackMenuAction(playlist, removeLabel, onTrackMenu, track, viewModel, index)
                composer.updateRememberedValue(menuAction)
            }

            val playChanged = composer.changedInstance(viewModel) or composer.changed(tracks) or
                ((((changed and 112) xor 48) > 32 && composer.changed(index)) || (changed and 48) == 32)
            // This second rememberedValue call reads the next slot, so it must stay after the menu
            // slot. It captures tracks rather than items, and its rebuild check watches tracks.
            var playAction = composer.rememberedValue()
            if (playChanged || playAction === Composer.Empty) {
                playAction = PlaylistTrackPlayAction(viewModel, tracks, index)
                composer.updateRememberedValue(playAction)
            }
            TvTrackRow(
                track,
                isCurrent,
                isPlaying,
                accent,
                null,
                null,
                null,
                true,
                false,
                null,
                null,
                (menuAction as Function0<Unit>),
                (playAction as Function0<Unit>),
                composer,
                12582912,
                0,
                1904
            )
            // Closes the replace group opened before the reads of playback.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
