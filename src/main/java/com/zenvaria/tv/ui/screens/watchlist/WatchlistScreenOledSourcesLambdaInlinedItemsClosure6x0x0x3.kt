package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Composes one lazy-list row by looking up the source item at the given index and passing it to
 * the row content. It follows the Composer change-flag protocol: it merges the caller's flags with
 * its own checks of scope and index, then either runs the row or skips the whole group.
 */
class WatchlistScreenOledSourcesLambdaInlinedItemsClosure6x0x0x3(
    private val items: List<WatchlistSourceItem>,
    private val row: (WatchlistSourceItem, Composer, Int) -> Unit,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ): Unit {
        // Merge the caller's change flags with our own checks of scope and index
        var dirty: Int = changed
        // When the caller's flags leave scope unknown, composer.changed decides it: 4 if the scope
        // changed, 2 if not. Index is handled the same way with 32 and 16.
        if ((changed and 6 == 0)) {
            dirty = dirty or (when {
                composer.changed(scope) -> 4
                else -> 2
            })
        }
        if ((changed and 48 == 0)) {
            dirty = dirty or (when {
                composer.changed(index) -> 32
                else -> 16
            })
        }
        // Skips only when the masked flags equal 146. For example, dirty 146 (the 128 bit from the
        // caller, with scope and index both unchanged) gives 146 and 147 = 146, so the row is not
        // recomposed.
        if (composer.shouldExecute((dirty and 147 != 146), (dirty and 1))) {
            if (isTraceInProgress()) {
                traceEventStart(
                    (802480018),
                    (dirty),
                    (-1),
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            val item: WatchlistSourceItem =
                (items[index])
            (composer).startReplaceGroup((-1450242991))
            row(
                item,
                (composer),
                ((48)),
            )
            (composer).endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            (composer).skipToGroupEnd()
        }
    }
}
