/*
 * Draws one ArtistRow per index of a lazy list of search results, after casting the entry to
 * MusicArtist. Argument flags are merged into dirty so that shouldExecute can skip the group when
 * nothing relevant changed. Otherwise an ArtistOpenAction is taken from the remembered slot or
 * built anew.
 */
package com.zenvaria.tv.ui.screens.music

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.zenvaria.tv.music.MusicArtist

class MusicScreenSearchResultsViewMBs18nILambdaInlinedItemsDefaultClosure1x0x0x4(
    private val items: List<Any?>,
    private val viewModel: MusicActions,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override operator fun invoke(item: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var dirty = changed
        if (changed and 0x6 == 0) {
          dirty = dirty or (if (composer.changed(item)) 0x4 else 0x2)
        }
        // Index bits follow the same scheme: 0x20 when the composer sees a new index, 0x10 when it
        // matches.
        if (changed and 0x30 == 0) {
          dirty = dirty or (if (composer.changed(index)) 0x20 else 0x10)
        }
        if (!composer.shouldExecute(
                dirty and 0x93 != 0x92,
                dirty and 1
            )
        ) {
          // skipToGroupEnd leaves the previously emitted row in place, and the trace calls below
          // are not reached.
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
        val artist = items[index] as MusicArtist
        composer.startReplaceGroup(-636049561)
        // Reuse the remembered open action unless the view model or artist changed
        val invalid = composer.changedInstance(viewModel) or composer.changed(artist)
        var onOpen = composer.rememberedValue()
        // Composer.Empty marks a slot filled for the first time, so the first pass always creates
        // the action.
        if (invalid || onOpen === Composer.Empty) {
          onOpen = ArtistOpenAction(viewModel, artist)
          composer.updateRememberedValue(onOpen)
        }
        ArtistRow(artist, onOpen as () -> Unit, composer, 0)
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
          traceEventEnd()
        }
    }
}
