/*
 * Composes one album grid cell and serves as the item-content function for a lazy grid. It records
 * whether scope and index changed and skips the cell when the composer allows it. Otherwise it
 * looks up items[index], reuses or creates an AlbumGridOpenAlbum callback keyed on viewModel and
 * album, and hands it to AlbumCard. Unlike the shelf item, it passes a null modifier with default
 * set to 2 instead of a fixed width.
 */
package com.zenvaria.tv.ui.screens.music

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.zenvaria.tv.music.MusicAlbum

class MusicScreenAlbumGridDzVHIIcLambdaInlinedItemsDefaultClosure0x0x5(
    private val items: List<MusicAlbum>,
    private val viewModel: MusicActions,
) : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        @Suppress("NAME_SHADOWING") var changed = changed

        // Bits 1 to 3 hold the scope's state: 0b0100 marks it as different and 0b0010 as the same,
        // and a value the caller already supplied is kept.
        if (changed and 0b0110 == 0) changed = changed or if (composer.changed(scope)) 0b0100 else 0b0010

        if (changed and 0b00110000 == 0) changed = changed or if (composer.changed(index)) 0b0000_0010_0000 else 0b0000_0001_0000

        if (composer.shouldExecute(changed and 0b1001_0011 != 0b1001_0010, changed and 0b0001)) {
            if (isTraceInProgress()) traceEventStart(-1117249557, changed, -1, "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:539)")

            val album = items[index]
            composer.startReplaceGroup(1312596656)
            val invalid = composer.changedInstance(viewModel) or composer.changed(album)
            return composer.rememberedValue().let {
                if (invalid || it === Composer.Companion.Empty) {
                    val value = AlbumGridOpenAlbum(viewModel, album)
                    composer.updateRememberedValue(value)
                    value
                } else
                    it
            }.let {
                @Suppress("UNCHECKED_CAST")
                AlbumCard(album = album, onClick = it as Function0<Unit>, modifier = null, composer = composer, changed = 0, default = 2)
                // Closes the replace group opened before the remember step; the start and end
                // calls must pair, or the composer's group structure no longer matches.
                composer.endReplaceGroup()
                if (isTraceInProgress()) traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
            return
        }
    }
}
