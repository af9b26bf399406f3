/*
 * Composes one card of the recent-tracks row for the track at the given index. It reads title,
 * artist and cover from items[index] and hands TvCoverCard a fixed 150.dp width, the shared
 * cardFocus map and a remembered click action built from the view model, state and index. The
 * remembered action keeps the same instance across recompositions until one of those inputs
 * changes.
 */
package com.zenvaria.tv.ui.screens.music

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

import com.zenvaria.tv.music.MusicTrack

class TvMusicScreenTvHomeSW7UJKQLambdaInlinedItemsIndexedDefaultClosure1x0x1x0x0x3(
    private val items: List<MusicTrack>,
    private val cardFocus: Map<String, FocusRequester>,
    private val viewModel: MusicActions,
    private val state: MusicUiState,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var changed = changed
        // Bits of changed record, per parameter, whether a value is known to be the same (2 for
        // scope, 16 for index) or different (4, 32). Zero means unknown, so the composer is asked.
        if (changed and 6 == 0) {
            changed = changed or (if (composer.changed(scope)) 4 else 2)
        }
        if (changed and 48 == 0) {
            changed = changed or (if (composer.changed(index)) 32 else 16)
        }
        // The body is skipped only when the masked bits equal 146: scope and index both report the
        // same (2 and 16) and the low bit is clear. skipToGroupEnd then keeps the composer
        // aligned.
        if (composer.shouldExecute(changed and 147 != 146, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(2039820996, changed, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)")
            }
            val track = items[index]
            composer.startReplaceGroup(-2023871522)
            val title = track.title
            val artist = track.artist
            val coverUrl = track.coverUrl
            val musicNote = Icons.Default.MusicNote

            // Re-create the click action only when the view model, state or index changed
            val actionChanged = composer.changedInstance(viewModel) or composer.changedInstance(state) or
                ((((changed and 112) xor 48) > 32 && composer.changed(index)) || (changed and 48) == 32)
            // A remembered slot reads Composer.Empty on first composition, so the action is built
            // then. The index test only fires when its bits are 32: with 16, 16 xor 48 = 32 is not
            // above 32.
            var onClick = composer.rememberedValue()
            if (actionChanged || onClick === Composer.Empty) {
                onClick = TvMusicScreenTvHomeClosure2x1x2x1x1x2x1x1(viewModel, state, index)
                composer.updateRememberedValue(onClick)
            }

            TvCoverCard(
                title = title,
                subtitle = artist,
                coverUrl = coverUrl,
                fallbackIcon = musicNote,
                itemId = "recent/" + track.id,
                focusRequesters = cardFocus,
                cardWidth = 150.dp,
                onClick = (onClick as Function0<Unit>),
                composer = composer,
                changed = 1572864,
                default = 384,
            )
            // Must pair with startReplaceGroup above on every path that enters the body.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
