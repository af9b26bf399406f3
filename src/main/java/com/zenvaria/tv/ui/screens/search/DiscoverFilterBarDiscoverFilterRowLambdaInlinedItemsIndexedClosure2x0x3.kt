package com.zenvaria.tv.ui.screens.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import unnamed.ComposableItemContent
import unnamed.Unit

class DiscoverFilterBarDiscoverFilterRowLambdaInlinedItemsIndexedClosure2x0x3(
    private val items: List<Any?>,
    private val isTouchDevice: Boolean,
    private val isRowFocused: Boolean,
    private val focusedIndex: Int
) : ComposableItemContent<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ): Unit {
        var dirty = changed
        // Mark which of the scope and index arguments changed since the last composition.
        if ((changed and 6) == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // 0x93 masks the force bit and the scope and index "unchanged" bits; 146 means both
        // arguments are unchanged, so the body is skipped unless something else invalidated it.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    2039820996,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)"
                )
            }

            val chip = items.get(index) as DiscoverChip
            composer.startReplaceGroup(499655776)
            val chipModifier = Modifier.testTag("search-filter-${chip.key}")
            // Focus is drawn only on non-touch devices, and only when the whole row holds focus
            // and this chip's index is the row's focused index.
            val chipFocused =
                !isTouchDevice && isRowFocused && focusedIndex == index
            // Chips with segments render as a segmented type control; all other chips render as a
            // single icon chip. Each branch has its own replace group so switching kinds replaces
            // the slot content instead of reusing it.
            if (chip.segments != null) {
                composer.startReplaceGroup(499831545)
                SegmentedTypeControl(
                    chip = chip,
                    focused = chipFocused,
                    isTouchDevice = isTouchDevice,
                    modifier = chipModifier,
                    `$composer` = composer,
                    `$changed` = 0,
                    `$default` = 0
                )
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(499932543)
                IconFilterChip(
                    chip = chip,
                    focused = chipFocused,
                    isTouchDevice = isTouchDevice,
                    modifier = chipModifier,
                    `$composer` = composer,
                    `$changed` = 0,
                    `$default` = 0
                )
                composer.endReplaceGroup()
            }
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }
}
