/*
 * Renders one track of a playlist page's indexed lazy list as a TrackRow. The row is marked
 * selected when its id matches the currently playing track, and a click plays the tracks list
 * starting from this index. It also builds the row's menu: the shared trackActions come first, and
 * only when a playlist is present are move-up, move-down and remove entries added, each capturing
 * viewModel, playlist and index. Every handler lives in a remembered slot and is rebuilt only when
 * its inputs change. Each conditional branch opens its own keyed replace group, so slot positions
 * stay aligned whichever branch runs.
 */
package com.zenvaria.tv.ui.screens.music

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color

import com.zenvaria.tv.music.MusicCollections
import com.zenvaria.tv.music.MusicPlaybackState
import com.zenvaria.tv.music.MusicPlaylist
import com.zenvaria.tv.music.MusicTrack


/**
 * tracks bounds the move-down entry, while items supplies the element for index. A null playlist
 * turns off every editing entry.
 */
class MusicScreenPlaylistPageViewQ9LK7KLambdaInlinedItemsIndexedDefaultClosure8x0x3(
    private val items: List<Any?>,
    private val playback: MusicPlaybackState,
    private val accent: Color,
    private val viewModel: MusicActions,
    private val tracks: List<MusicTrack>,
    private val playlist: MusicPlaylist?,
    private val collections: MusicCollections,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        // Compose change flags for the scope and index parameters
        val tag = changed or
            if ((changed and 6) == 0) {
                if (composer.changed(scope)) {
                    4
                } else {
                    2
                }
            } else {
                0
            }
        val tag1 = tag or
            if ((changed and 0x30) == 0) {
                if (composer.changed(index)) {
                    32
                } else {
                    16
                }
            } else {
                0
            }
        if (composer.shouldExecute((tag1 and 0x93) != 0x92, tag1 and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    2039820996,
                    tag1,
                    -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)",
                )
            }
            val track = items[index] as MusicTrack
            composer.startReplaceGroup(20704559)
            composer.startReplaceGroup(-969163265)
            val menuItems = buildList {
                // The two branches open groups with different keys. When playlist switches between
                // null and non-null, the composer therefore replaces the old slots instead of
                // reading remembered handlers laid down by the other branch.
                if (playlist != null) {
                    composer.startReplaceGroup(586924919)
                    addAll(trackActions(track, collections, viewModel, composer, 0))
                    // Move-up needs a previous row: with three tracks, index 0 gets no move-up,
                    // while indexes 1 and 2 do. The empty group in the else branch keeps the
                    // endReplaceGroup that follows balanced.
                    if (index > 0) {
                        composer.startReplaceGroup(1265862078)
                        val moveUpLabel = stringResource(com.zenvaria.tv.R.string.music_move_up, composer, 0)
                        // How the index term decides: flags 0x20 (index reported changed) force a
                        // rebuild. Flags 0x10 give 0x10 xor 0x30 = 32, which is not above 32, so
                        // index counts as unchanged without asking the composer. Only the
                        // remaining states fall through to composer.changed(index).
                        val changedInstance =
                            composer.changedInstance(viewModel) or composer.changed(playlist) or
                                ((((tag1 and 0x70) xor 0x30) > 32 && composer.changed(index)) ||
                                    (tag1 and 0x30) == 0x20)
                        var action = composer.rememberedValue()
                        if (changedInstance || action == Composer.Empty) {
                            action = PlaylistTrackMoveUpAction(viewModel, playlist, index)
                            composer.updateRememberedValue(action)
                        }
                        add(MenuAction(moveUpLabel, onClick = action as Function0<Unit>))
                    } else {
                        composer.startReplaceGroup(587132154)
                    }
                    composer.endReplaceGroup()
                    // Move-down needs a following track: with three tracks, index 2 equals
                    // tracks.lastIndex and gets none. A single-track list gets neither move entry.
                    if (index < tracks.lastIndex) {
                        composer.startReplaceGroup(1265867488)
                        val moveDownLabel = stringResource(com.zenvaria.tv.R.string.music_move_down, composer, 0)
                        val changedInstance =
                            composer.changedInstance(viewModel) or composer.changed(playlist) or
                                ((((tag1 and 0x70) xor 0x30) > 32 && composer.changed(index)) ||
                                    (tag1 and 0x30) == 0x20)
                        var action = composer.rememberedValue()
                        if (changedInstance || action == Composer.Empty) {
                            action = PlaylistTrackMoveDownAction(viewModel, playlist, index)
                            composer.updateRememberedValue(action)
                        }
                        add(MenuAction(moveDownLabel, onClick = action as Function0<Unit>))
                    } else {
                        composer.startReplaceGroup(587301786)
                    }
                    composer.endReplaceGroup()
                    val removeLabel =
                        stringResource(com.zenvaria.tv.R.string.music_remove_from_playlist, composer, 0)
                    val close = Icons.Default.Close
                    val changedInstance =
                        composer.changedInstance(viewModel) or composer.changed(playlist) or
                            ((((tag1 and 0x70) xor 0x30) > 32 && composer.changed(index)) ||
                                (tag1 and 0x30) == 0x20)
                    // This remembered slot is read after both move groups have closed, so it keeps
                    // a fixed position in the branch group whether or not the move entries were
                    // added.
                    var action = composer.rememberedValue()
                    if (changedInstance || action == Composer.Empty) {
                        action = PlaylistTrackRemoveAction(viewModel, playlist, index)
                        composer.updateRememberedValue(action)
                    }
                    // Only the remove entry carries an icon, the Close icon.
                    add(MenuAction(removeLabel, close, action as Function0<Unit>))
                    composer.endReplaceGroup()
                } else {
                    composer.startReplaceGroup(587490111)
                    addAll(trackActions(track, collections, viewModel, composer, 0))
                    composer.endReplaceGroup()
                }
            }
            composer.endReplaceGroup()
            // Compares by id rather than by object, so a different instance with the same id still
            // counts as selected.
            val selected = playback.current?.id == track.id
            val color = accent
            // The play handler captures tracks and index, so changes to those or to viewModel
            // decide when it is rebuilt.
            val changedInstance =
                composer.changedInstance(viewModel) or composer.changed(tracks) or
                    ((((tag1 and 0x70) xor 0x30) > 32 && composer.changed(index)) ||
                        (tag1 and 0x30) == 0x20)
            var action = composer.rememberedValue()
            if (changedInstance || action == Composer.Empty) {
                action = PlaylistTrackPlayAction(viewModel, tracks, index)
                composer.updateRememberedValue(action)
            }
            TrackRow(
                track,
                selected,
                color,
                null,
                true,
                false,
                menuItems,
                action as Function0<Unit>,
                composer,
                24576,
                40,
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
