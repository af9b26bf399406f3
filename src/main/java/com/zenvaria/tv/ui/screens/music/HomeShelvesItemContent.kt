/*
 * Composes one album card in a home shelf row and serves as the item-content function that
 * MusicScreenHomeShelvesClosure2x1x5x1x1 passes to LazyListScope.items. It first fills in the
 * changed bits for scope and index, then lets the composer skip the item when nothing is known to
 * differ. Otherwise it looks up items[index], caches a HomeShelvesSecondOpenAlbum click callback
 * in the slot table, and gives AlbumCard that callback and a 144dp width.
 */
package com.zenvaria.tv.ui.screens.music

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zenvaria.tv.music.MusicAlbum

class HomeShelvesItemContent(
    private val items: List<MusicAlbum>,
    private val viewModel: MusicActions,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        @Suppress("NAME_SHADOWING") var changed = changed

        if (changed and 0b0110 == 0) changed = changed or if (composer.changed(scope)) 0b0100 else 0b0010

        if (changed and 0b00110000 == 0) changed = changed or if (composer.changed(index)) 0b0000_0010_0000 else 0b0000_0001_0000

        // With changed = 0 and both inputs unchanged, the bits become 0b0001_0010, which differs
        // from 0b1001_0010 in bit 7, so the first argument is true and the body runs.
        if (composer.shouldExecute(changed and 0b1001_0011 != 0b1001_0010, changed and 0b0001)) {
            if (isTraceInProgress()) traceEventStart(802480018, changed, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")

            val album = items[index]
            composer.startReplaceGroup(-1952691264)
            val modifier = Modifier.width(144.dp)
            val invalid = composer.changedInstance(viewModel) or composer.changed(album)
            var rememberedValue: Any? = composer.rememberedValue()
            // The callback is rebuilt only on first composition (Empty) or when the viewModel
            // instance or album changes, so AlbumCard otherwise gets the same onClick.
            if (invalid || rememberedValue === Composer.Companion.Empty) {
                rememberedValue = HomeShelvesSecondOpenAlbum(viewModel, album)
                composer.updateRememberedValue(rememberedValue)
            }
            @Suppress("UNCHECKED_CAST")
            AlbumCard(album = album, modifier = modifier, composer = composer, changed = 0b0011_0000, default = 0, onClick = rememberedValue as Function0<Unit>)
            composer.endReplaceGroup()
            if (isTraceInProgress()) traceEventEnd()
        } else {
            composer.skipToGroupEnd()
            return
        }
    }
}
