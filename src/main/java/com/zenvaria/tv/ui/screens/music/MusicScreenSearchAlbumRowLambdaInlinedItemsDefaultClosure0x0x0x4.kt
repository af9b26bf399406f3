/*
 * Renders one album card per index of a lazy row, 144 dp wide. invoke looks up the album by index
 * and skips the work when Compose reports unchanged inputs. The click handler is kept in the
 * composer's remembered slot and rebuilt only when viewModel or the album differ.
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

class MusicScreenSearchAlbumRowLambdaInlinedItemsDefaultClosure0x0x0x4(
    private val items: List<Any?>,
    private val viewModel: MusicActions,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override operator fun invoke(item: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var dirty = changed
        // Low bits of changed are flags for each argument. When the caller left the item scope's
        // bits unset, the composer is asked, and 0x4 (different) or 0x2 (same) is recorded.
        if (changed and 0x6 == 0) {
          dirty = dirty or (if (composer.changed(item)) 0x4 else 0x2)
        }
        if (changed and 0x30 == 0) {
          dirty = dirty or (if (composer.changed(index)) 0x20 else 0x10)
        }
        // Example: with changed = 0 and both arguments unchanged, dirty = 0x12, and 0x12 and 0x93
        // is 0x12, not 0x92, so the first argument is true.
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
              802480018,
              dirty,
              -1,
              "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
          )
        }
        // The cast throws if the entry at this index is anything other than a MusicAlbum.
        val album = items[index] as MusicAlbum
        composer.startReplaceGroup(1405475891)
        val modifier = Modifier.width(144.dp)
        // Reuse the remembered click action unless the view model or album changed
        val invalid = composer.changedInstance(viewModel) or composer.changed(album)
        var onClick = composer.rememberedValue()
        // Composer.Empty marks a slot read for the first time, so the first pass always builds the
        // handler.
        if (invalid || onClick === Composer.Empty) {
          onClick = MusicScreenSearchAlbumRowClosure1x1x1x2x1x1(viewModel, album)
          composer.updateRememberedValue(onClick)
        }
          AlbumCard(
              album,
              modifier,
              onClick as () -> Unit,
              composer,
              0x30,
              0
          )
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
          traceEventEnd()
        }
    }
}
