/*
 * Row click handler that calls onToggleHidden with the group only when
 * reorderState.consumeClickAfterPickUp() returns false.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.ui.components.DragReorderState

internal class HiddenGroupToggleAction(
    private val reorderState: DragReorderState,
    private val onToggleHidden: (String) -> Unit,
    private val group: String,
) : () -> Unit {

    override fun invoke() {
        if (!reorderState.consumeClickAfterPickUp()) onToggleHidden(group)
    }
}
