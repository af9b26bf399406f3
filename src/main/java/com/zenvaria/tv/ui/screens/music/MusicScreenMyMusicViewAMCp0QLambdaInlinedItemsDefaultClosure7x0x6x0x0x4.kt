/*
 * Renders one album entry of a lazy list as an AlbumCard with a fixed width of 144 dp, casting the
 * item at index to MusicAlbum. The click handler built from viewModel and the album is stored in
 * the composer's remembered slot. It is replaced only when either of them changes or the slot is
 * still empty. When the scope and index flags let shouldExecute return false, the body is skipped
 * with skipToGroupEnd.
 */
package com.zenvaria.tv.ui.screens.music

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.zenvaria.tv.music.MusicAlbum


class MusicScreenMyMusicViewAMCp0QLambdaInlinedItemsDefaultClosure7x0x6x0x0x4(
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
            // The flags merge the same way as in the playlist renderer: scope adds 4 or 2 and
            // index adds 32 or 16, but only when the caller left those bits at zero.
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
                    802480018,
                    tag1,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }
            // A non-album element, or an index past the end, throws here, so the list must be
            // built from albums only.
            val album = items[index] as MusicAlbum
            // The replace group keyed 525473832 brackets the item's slots and is closed by
            // endReplaceGroup before tracing ends.
            composer.startReplaceGroup(525473832)
            val width = Modifier.width(144.dp)
            val changedInstance = composer.changedInstance(viewModel) or composer.changed(album)
            var action = composer.rememberedValue()
            if (changedInstance || action == Composer.Empty) {
                action = MusicScreenMyMusicViewClosure1x1x7x1x1x2x1x1(viewModel, album)
                composer.updateRememberedValue(action)
            }
            AlbumCard(
                album = album,
                modifier = width,
                onClick = action as Function0<Unit>,
                composer = composer,
                changed = 48,
                default = 0,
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
