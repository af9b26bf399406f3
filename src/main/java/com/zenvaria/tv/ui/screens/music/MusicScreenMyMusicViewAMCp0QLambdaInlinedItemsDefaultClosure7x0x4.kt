/*
 * Renders one playlist entry of a lazy list. It looks up the playlist at the given index, derives
 * its title, a pluralized track-count subtitle and the first available cover URL, and passes them
 * to CollectionRow with a queue-music icon. The click handler is kept in the composer's remembered
 * slot and rebuilt only when the viewModel instance or the playlist changes, so recompositions
 * reuse one Function0. When shouldExecute returns false, the whole body is skipped through
 * skipToGroupEnd.
 */
package com.zenvaria.tv.ui.screens.music

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.zenvaria.tv.music.MusicPlaylist
import com.zenvaria.tv.music.MusicTrack


/**
 * items must hold a MusicPlaylist at every index the list asks for, because any other element
 * makes the cast below throw.
 */
class MusicScreenMyMusicViewAMCp0QLambdaInlinedItemsDefaultClosure7x0x4(
    private val items: List<Any?>,
    private val viewModel: MusicActions,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        // Compose change flags for the scope and index parameters
        val tag = changed or
            // Bits 1-2 of changed (mask 6) describe scope. When the caller left them at zero,
            // composer.changed decides: 4 if the scope changed, 2 if it did not.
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
            // Index uses bits 4-5 (mask 0x30): 32 when it changed, 16 when not. For example, with
            // changed = 0, an unchanged scope and a new index give tag1 = 2 or 32 = 34.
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
                    802480018,
                    tag1,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }
            val playlist = items[index] as MusicPlaylist
            composer.startReplaceGroup(1227281770)
            val name = playlist.name
            val trackCount =
                pluralStringResource(
                    com.zenvaria.tv.R.plurals.music_track_count,
                    playlist.tracks.size,
                    arrayOf(playlist.tracks.size),
                    composer,
                    0,
                )
            // Takes the first track whose coverUrl is non-null. An empty playlist, or one with no
            // covers, passes null as imageUrl.
            val firstOrNull = playlist.tracks.firstNotNullOfOrNull(MusicTrack::coverUrl)
            val queueMusic = Icons.AutoMirrored.Filled.QueueMusic
            val changedInstance = composer.changedInstance(viewModel) or composer.changed(playlist)
            var action = composer.rememberedValue()
            // Composer.Empty marks a slot that was never filled, so the first composition always
            // creates the handler.
            if (changedInstance || action == Composer.Empty) {
                action = MusicScreenMyMusicViewClosure1x1x6x2x1(viewModel, playlist)
                composer.updateRememberedValue(action)
            }
            CollectionRow(
                title = name,
                subtitle = trackCount,
                imageUrl = firstOrNull,
                icon = queueMusic,
                onClick = action as Function0<Unit>,
                placeholder = null,
                composer = composer,
                tag = 0,
                tag1 = 16,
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
