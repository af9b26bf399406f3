package com.zenvaria.tv.ui.screens.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import unnamed.ComposableItemContent
import unnamed.CountFormatter
import unnamed.Unit
import unnamed.ZeroArgFunction

class DiscoverFilterPanelDiscoverFilterPanelLambdaInlinedItemsClosure3x1x0x3(
    private val items: List<Any?>,
    private val focus: PanelFocus?,
    private val openDropdownKey: String?,
    private val isTouchDevice: Boolean,
    private val onOpenDropdown: (String?) -> Unit,
    private val dropdownFocusIndex: Int,
    private val onPickFromDropdown: (PanelOption) -> Unit,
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
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            val line = items.get(index) as PanelLine
            composer.startReplaceGroup(730633203)
            if (line is PanelLine.Entries) {
                composer.startReplaceGroup(-946261082)
                var entryFocus: Int? = null
                val currentFocus = focus
                // An entries line gets a focused entry only if the panel focus is in this line's
                // section and the focused entry lies in this line's range, so at most one line
                // shows that focus.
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
                    `$composer` = composer,
                    `$changed` = 0
                )
                composer.endReplaceGroup()
            } else {
                // Panel lines are Entries or ListValue; any other subtype throws instead of
                // rendering nothing.
                if (line !is PanelLine.ListValue) {
                    throw CountFormatter.noWhenBranchMatched(composer, -946262512)
                }
                composer.startReplaceGroup(-946246038)
                val option = line.option
                // For example, when dropdownFocusIndex is 2, only the value whose line index is 2
                // shows as focused, and on touch devices none do.
                val focusedValue =
                    !isTouchDevice && line.index == dropdownFocusIndex
                // The remembered action is rebuilt when either the pick callback or the line
                // instance changes; otherwise a stale callback or option would be picked.
                val invalid =
                    composer.changed(onPickFromDropdown) or composer.changedInstance(line)
                var remembered = composer.rememberedValue()
                if (invalid || remembered == Composer.Empty) {
                    val action = DiscoverFilterPanelPickAction(onPickFromDropdown, line)
                    composer.updateRememberedValue(action)
                    remembered = action
                }
                @Suppress("UNCHECKED_CAST")
                val onSelect = remembered as ZeroArgFunction<Unit>
                PanelListValue(
                    option = option,
                    focused = focusedValue,
                    isTouchDevice = isTouchDevice,
                    onSelect = onSelect,
                    `$composer` = composer,
                    `$changed` = 0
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
