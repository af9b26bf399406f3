/*
 * Draws one cell of a lazy grid of watchlist sources, called by Compose with the cell scope and
 * index. It looks up the item, remembers an artwork URL state seeded from a catalog's cover image,
 * and starts an effect keyed on the item. It then draws OledCollection with the current URL, the
 * captured width and a remembered click callback. The three remembered values are read in a fixed
 * order inside one replace group, so that order must not change between compositions.
 */
package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.CoroutineScope

/**
 * Grid cell for a watchlist source: loads its cover art and opens the list on click.
 */
class WatchlistScreenWatchlistScreenLambdaInlinedItemsDefaultClosure89x6x9x1x6x2x3x3x0x4(
    private val items: List<Any?>,
    private val viewModel: WatchlistViewModel,
    private val width: Dp,
    private val openedList: MutableState<String>,
) : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyGridItemScope, index: Int, composer: Composer, changed: Int) {
        // When the caller has not settled the scope bits, the composer is asked and 4 (changed) or
        // 2 (same) is added.
        var dirty: Int = if ((changed and 6) == 0) {
            (if ((composer.changed(scope))) 4 else 2) or changed
        } else {
            changed
        }
        if ((changed and 48) == 0) {
            dirty = dirty or if ((composer.changed(index))) 32 else 16
        }
        // The body is skipped only when dirty and 147 equals exactly 146.
        if (composer.shouldExecute((dirty and 147) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-1117249557, dirty, -1, "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:539)")
            }
            // The cast throws if the entry at index is not a WatchlistSourceItem.
            val item: WatchlistSourceItem = items.get(index) as WatchlistSourceItem
            composer.startReplaceGroup(1842905295)
            val itemChanged: Boolean = composer.changed(item)
            var artworkSlot: Any? = composer.rememberedValue()
            if (itemChanged || artworkSlot === Composer.Empty) {
                val catalog: WatchlistSourceItem.Catalog? = item as? WatchlistSourceItem.Catalog
                // This is null for non-Catalog items or a missing config.
                val collectionCoverImageUrl: String? = catalog?.config?.collectionCoverImageUrl
                artworkSlot = mutableStateOf(collectionCoverImageUrl)
                composer.updateRememberedValue(artworkSlot)
            }
            @Suppress("UNCHECKED_CAST")
            val collectionArtwork: MutableState<String?> = artworkSlot as MutableState<String?>
            // Rebuilding the effect closure does not restart the running effect, because
            // LaunchedEffect is keyed on item alone.
            val effectInvalid: Boolean = (composer.changed(collectionArtwork)) or (composer.changedInstance(viewModel)) or (composer.changedInstance(item))
            var effectSlot: Any? = composer.rememberedValue()
            if (effectInvalid || effectSlot === Composer.Empty) {
                effectSlot = WatchlistScreenWatchlistScreenClosure24x5x9x2x3x3x1x3x1x3x1x1(viewModel, item, collectionArtwork)
                composer.updateRememberedValue(effectSlot)
            }
            @Suppress("UNCHECKED_CAST")
            LaunchedEffect(item, effectSlot as suspend CoroutineScope.() -> Unit, composer, 0)
            // Reading the state here makes this cell recompose whenever its value changes.
            val collectionCoverImageUrl: String? = collectionArtwork.value
            val cardWidth: Dp = width
            val clickInvalid: Boolean = (composer.changed(openedList)) or (composer.changedInstance(item)) or (composer.changedInstance(viewModel))
            var clickSlot: Any? = composer.rememberedValue()
            if (clickInvalid || clickSlot === Composer.Empty) {
                clickSlot = WatchlistScreenWatchlistScreenClosure24x5x9x2x3x3x1x3x1x3x2x1(item, viewModel, openedList)
                composer.updateRememberedValue(clickSlot)
            }
            @Suppress("UNCHECKED_CAST")
            OledCollection(item, collectionCoverImageUrl, cardWidth, clickSlot as () -> Unit, composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
