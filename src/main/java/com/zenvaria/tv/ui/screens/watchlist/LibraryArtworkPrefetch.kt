package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import coil.Coil
import coil.request.ImageRequest
import coil.size.Precision
import coil.size.Scale
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.util.TmdbImageSizing
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * LibraryArtworkPrefetch
 *
 * Speculative Coil warmup for the Library grid: pre-warms artwork just beyond the viewport so
 * the next cards are already decoded when they come into view.
 *
 * Keyed on the grid's last-visible INDEX (not the content) so it re-runs only when that index
 * changes. Bounded concurrency + a two-rows-ahead window so rapid scrolling can't queue hundreds
 * of decodes.
 */
@Composable
fun LibraryArtworkPrefetch(
    state: LazyGridState,
    list: List<MediaItem>,
    cardWidth: Dp,
    columns: Int,
    poster: Boolean,  // true = portrait (2:3, posters), false = landscape (16:9, wide)
) {
    val context = LocalContext.current
    val widthPx = with(LocalDensity.current) { cardWidth.roundToPx().coerceAtLeast(1) }
    // Height follows the card's aspect ratio: a 200px poster width gives 300px, a 320px landscape
    // width gives 180px.
    val heightPx = (widthPx / (if (poster) 2f / 3f else 16f / 9f)).toInt().coerceAtLeast(1)

    LaunchedEffect(state, list, widthPx, heightPx, columns, poster) {
        // Created once per effect key set, so at most two decodes run at a time across all
        // prefetch windows.
        val sem = Semaphore(permits = 2)
        snapshotFlow { lastVisibleIndex(state) }.collectLatest { last ->
            if (last < 0) return@collectLatest
            // Short settle so a held scroller that passes straight through doesn't enqueue a
            // window it flies past; collectLatest cancels this decode+wait when scroll continues.
            delay(80L)
            // coroutineScope waits for every launched request, so a new index from collectLatest
            // cancels the whole unfinished window.
            coroutineScope {
                libraryArtworkPrefetchRange(last, list.size, columns).map { index ->
                    launch {
                        sem.withPermit {
                            // Indices come from the range clamped to list.size, and list is an
                            // effect key, so this lookup stays in bounds.
                            val item = list[index]
                            val raw = if (poster) item.image else (item.backdrop ?: item.image)
                            // Items with no usable artwork are skipped without holding the permit.
                            if (raw.isNullOrBlank()) return@launch
                            val url = TmdbImageSizing.forSlot(
                                rawUrl = raw,
                                widthPx = widthPx,
                                heightPx = heightPx,
                                kind = TmdbImageSizing.cardArtworkKind(
                                    raw,
                                    item.backdrop,
                                    preferBackdrop = !poster
                                )
                            )
                            // The memory cache key carries the pixel size, so warmed entries for
                            // one card size are never reused for another.
                            Coil.imageLoader(context).execute(
                                ImageRequest.Builder(context).data(url)
                                    .size(widthPx, heightPx)
                                    .scale(Scale.FILL)
                                    .precision(Precision.INEXACT)
                                    .allowHardware(true)
                                    .memoryCacheKey(url + "|${widthPx}x${heightPx}")
                                    .build()
                            )
                        }
                    }
                }.joinAll()
            }
        }
    }
}

/**
 * The absolute-index window to warm for a given viewport: two rows of cells starting just after
 * the last visible item, clamped to the list bounds (end exclusive).
 */
internal fun libraryArtworkPrefetchRange(lastVisible: Int, count: Int, columns: Int): IntRange {
    // lastVisible is -1 when nothing is laid out, so start becomes 0; coerceIn also keeps start at
    // most count, so a stale index past a shrunk list yields an empty range.
    val start = (lastVisible + 1).coerceIn(0, count)
    // Example: last visible 11, 4 columns, 30 items gives start 12 and end 20, so indices 12 to 19
    // are warmed.
    val end = (start + columns * 2).coerceAtMost(count)
    return start until end
}

/**
 * The current last-visible absolute index, or -1 when nothing is laid out.
 */
private fun lastVisibleIndex(state: LazyGridState): Int =
    state.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
