/*
 * Renders the filter row chip at a given index. A chip with segments becomes a
 * SegmentedTypeControl, and any other chip becomes an IconFilterChip. Both get the same focus flag
 * and test tag.
 */
package com.zenvaria.tv.ui.screens.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

class DiscoverFilterBarDiscoverFilterRowLambdaInlinedItemsIndexedClosure2x0x3(
    private val items: List<Any?>,
    private val isTouchDevice: Boolean,
    private val isRowFocused: Boolean,
    private val focusedIndex: Int
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
            val chip = items.get(index) as DiscoverChip
            // The tag is built from chip.key, so chips with distinct keys get distinct test tags.
            val chipModifier = Modifier.testTag("search-filter-${chip.key}")
            // Touch devices never show a focused chip; otherwise, with the row focused and
            // focusedIndex 2, only index 2 is focused.
            val chipFocused =
                !isTouchDevice && isRowFocused && focusedIndex == index
            if (chip.segments != null) {
                SegmentedTypeControl(
                    chip = chip,
                    focused = chipFocused,
                    isTouchDevice = isTouchDevice,
                    modifier = chipModifier,
                )
            } else {
                IconFilterChip(
                    chip = chip,
                    focused = chipFocused,
                    isTouchDevice = isTouchDevice,
                    modifier = chipModifier,
                )
            }
    }
}
