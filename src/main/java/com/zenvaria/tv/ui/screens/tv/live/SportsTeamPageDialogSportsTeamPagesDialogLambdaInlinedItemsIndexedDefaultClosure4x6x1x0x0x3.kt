/*
 * Composable row content for an indexed lazy list of teams. Each row is drawn as a team list item,
 * marked selected when its key matches the shared selection, and clicking it stores that team as
 * the selection.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.zenvaria.tv.data.model.SportsFollow

class SportsTeamPageDialogSportsTeamPagesDialogLambdaInlinedItemsIndexedDefaultClosure4x6x1x0x0x3(
    private val items: List<SportsFollow>,
    private val initialFocus: FocusRequester,
    private val selected: MutableState<SportsFollow?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Rows compare by key, not identity, and none is selected while the selection is null.
        val isSelected = item.key == selected.value?.key
        // Only row 0 gets the initial focus requester, so a focus request lands on the top row.
        val modifier = Modifier.then(if (index == 0) Modifier.focusRequester(initialFocus) else Modifier)
        // Keyed on state and item, so recompositions reuse one click object per row.
        val onClick = remember(selected, item) { SelectTeamAction(item, selected) }
        SportsTeamListItem(item, isSelected, modifier, onClick)
    }
}
