/*
 * Builds one row of the mobile category reorder list. The playlist-scoped visibility key from
 * PlaylistGroupKey.build drives both the hidden lookup and the drag state. The row gets a
 * remembered click handler and the drag modifier from scope.dragReorderItem for that key.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.zenvaria.tv.data.model.PlaylistGroupKey
import com.zenvaria.tv.ui.components.DragReorderState
import com.zenvaria.tv.ui.components.dragReorderItem

class SettingsScreenMobileIptvCategoryReorderListLambdaInlinedItemsIndexedClosure2x0x0x3(
    private val items: List<String>,
    private val playlistId: String,
    private val hiddenGroups: List<String>,
    private val reorderState: DragReorderState,
    private val orderedGroups: List<String>,
    private val onToggleHidden: (String) -> Unit,
) {

    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val group = items[index]
        val visibilityKey = PlaylistGroupKey.build(playlistId, group)
        val isHidden = hiddenGroups.contains(visibilityKey)
        val isDraggingThis = reorderState.isDragging(visibilityKey)
        // hasNext is measured against orderedGroups, not items; with five ordered groups it is
        // true for indices 0 to 3.
        val hasNext = index < orderedGroups.lastIndex
        val onClick = remember(reorderState, onToggleHidden, group) {
            HiddenGroupToggleAction(reorderState, onToggleHidden, group)
        }
        MobileIptvCategoryRow(
            group,
            isHidden,
            isDraggingThis,
            hasNext,
            onClick,
            scope.dragReorderItem(reorderState, visibilityKey),
        )
    }
}
