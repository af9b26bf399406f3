/*
 * Renders one line of the filter panel at a given index. An Entries line gets the panel's focused
 * entry only when that focus lies inside the line's section and range. A ListValue line becomes a
 * selectable dropdown option. Any other line type throws NoWhenBranchMatchedException.
 */
package com.zenvaria.tv.ui.screens.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class DiscoverFilterPanelDiscoverFilterPanelLambdaInlinedItemsClosure3x1x0x3(
    private val items: List<Any?>,
    private val focus: PanelFocus?,
    private val openDropdownKey: String?,
    private val isTouchDevice: Boolean,
    private val onOpenDropdown: (String?) -> Unit,
    private val dropdownFocusIndex: Int,
    private val onPickFromDropdown: (PanelOption) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
            val line = items.get(index) as PanelLine
            if (line is PanelLine.Entries) {
                var entryFocus: Int? = null
                val currentFocus = focus
                // Entry focus stays null unless the sections match; for example, section 1 entry 4
                // is passed on for a range covering 2 to 5, but not for one covering 6 to 9.
                if (currentFocus != null && currentFocus.section == line.sectionIndex) {
                    val focusIndex = currentFocus.entry
                    val containsFocus = focusIndex in line.range
                    if (containsFocus) {
                        entryFocus = currentFocus.entry
                    }
                }
                PanelEntriesLine(
                    line = line,
                    focusedEntry = entryFocus,
                    openDropdownKey = openDropdownKey,
                    isTouchDevice = isTouchDevice,
                    onOpenDropdown = onOpenDropdown,
                )
            } else {
                if (line !is PanelLine.ListValue) {
                    throw NoWhenBranchMatchedException()
                }
                val option = line.option
                // Touch devices never show a focused value; otherwise only the line whose index
                // equals dropdownFocusIndex is focused.
                val focusedValue =
                    !isTouchDevice && line.index == dropdownFocusIndex
                // Keyed on both the callback and the line, so the same select action is reused
                // across recompositions until either one changes.
                val onSelect: () -> Unit = remember(onPickFromDropdown, line) {
                    DiscoverFilterPanelPickAction(onPickFromDropdown, line)
                }
                PanelListValue(
                    option = option,
                    focused = focusedValue,
                    isTouchDevice = isTouchDevice,
                    onSelect = onSelect,
                )
            }
    }
}
