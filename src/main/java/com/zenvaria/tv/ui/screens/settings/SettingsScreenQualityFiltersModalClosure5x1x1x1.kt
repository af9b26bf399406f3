/*
 * Routes key-down events in the quality filters modal through a two-level cursor. isFooterFocused
 * picks between the filter rows and the footer, selectedFilterIndex picks the row, and two
 * separate action indices pick a column in each zone. All four are mutable state supplied by the
 * caller, so this handler only moves them and, on Enter or center, fires the callback that matches
 * the current zone and column.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.zenvaria.tv.data.model.QualityFilterConfig

internal class SettingsScreenQualityFiltersModalClosure5x1x1x1(
    private val onDismiss: Function0<Unit>,
    private val hasFilters: Boolean,
    private val filters: List<QualityFilterConfig>,
    private val onAdd: Function0<Unit>,
    private val onToggle: (String) -> Unit,
    private val onEdit: (QualityFilterConfig) -> Unit,
    private val onDelete: (String) -> Unit,
    private val isFooterFocused: MutableState<Boolean>,
    private val selectedFilterIndex: MutableIntState,
    private val selectedFooterAction: MutableIntState,
    private val selectedFilterAction: MutableIntState
) : (KeyEvent) -> Boolean {
    // D-pad handling for the quality filters list: filter rows have 3 actions (toggle, edit, delete),
    // the footer has 2 (close, add)
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type != KeyEventType.KeyDown) return false

        val key = event.key

        if (key == Key.Back || key == Key.Escape) {
            onDismiss.invoke()
            return true
        }

        if (key == Key.DirectionUp) {
            if (isFooterFocused.value) {
                // With no filters there are no rows to return to, so Up keeps focus on the footer.
                if (hasFilters) {
                    isFooterFocused.value = false
                }
            } else if (selectedFilterIndex.intValue > 0) {
                selectedFilterIndex.intValue = selectedFilterIndex.intValue - 1
            }
            return true
        }

        if (key == Key.DirectionDown) {
            if (!isFooterFocused.value) {
                // Down past the last row moves to the footer; with an empty list lastIndex is -1,
                // so even index 0 goes straight to the footer.
                if (selectedFilterIndex.intValue < filters.lastIndex) {
                    selectedFilterIndex.intValue = selectedFilterIndex.intValue + 1
                } else {
                    isFooterFocused.value = true
                }
            }
            return true
        }

        if (key == Key.DirectionLeft) {
            if (isFooterFocused.value) {
                if (selectedFooterAction.intValue > 0) {
                    selectedFooterAction.intValue = selectedFooterAction.intValue - 1
                }
            } else if (selectedFilterAction.intValue > 0) {
                selectedFilterAction.intValue = selectedFilterAction.intValue - 1
            }
            return true
        }

        if (key == Key.DirectionRight) {
            if (isFooterFocused.value) {
                if (selectedFooterAction.intValue < 1) {
                    selectedFooterAction.intValue = selectedFooterAction.intValue + 1
                }
            } else if (selectedFilterAction.intValue < 2) {
                selectedFilterAction.intValue = selectedFilterAction.intValue + 1
            }
            return true
        }

        if (key == Key.Enter || key == Key.DirectionCenter) {
            // An empty list is treated as the footer even when isFooterFocused is false, so Enter
            // then closes (action 0) or adds (action 1).
            if (isFooterFocused.value || !hasFilters) {
                if (selectedFooterAction.intValue == 0) onDismiss.invoke() else onAdd.invoke()
            } else {
                // getOrNull turns an out-of-range index, such as 3 with two filters, into a no-op
                // instead of an exception.
                val selected = filters.getOrNull(selectedFilterIndex.intValue)
                if (selected != null) {
                    when (selectedFilterAction.intValue) {
                        0 -> onToggle(selected.id)
                        1 -> onEdit(selected)
                        2 -> onDelete(selected.id)
                    }
                }
            }
            return true
        }

        // Keys not handled above return false so they are left for other handlers.
        return false
    }
}
