/*
 * Renders one list row: a full-width button for the item at the given index that passes that item
 * to onApprove and is disabled while approval is loading. Only the row at index 0 carries the
 * shared focus requester, and only that row calls FocusDialogItem to move focus onto itself once
 * loading has ended.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.style.TextOverflow
import androidx.tv.material3.Button
import androidx.tv.material3.Text
import com.zenvaria.tv.data.model.MediaItem

class KidsListApprovalDialogKidsListTitleDialogLambdaInlinedItemsIndexedDefaultClosure3x0x0x0x3(
    private val items: List<MediaItem>,
    private val onApprove: (MediaItem) -> Unit,
    private val firstItemFocusRequester: FocusRequester,
    private val approval: KidsListApprovalUi,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        Button(
            onClick = { onApprove(item) },
            enabled = !approval.loading,
            modifier = Modifier
                .fillMaxWidth()
                .then(
                    if (index == 0) {
                        // Only the first row is bound to the requester, so the focus request made
                        // below lands on it.
                        Modifier.focusRequester(firstItemFocusRequester)
                    } else {
                        Modifier
                    },
                ),
        ) {
            // Blank fields are dropped before joining, so a title with an empty year shows just
            // the title with no separator.
            val metadata = listOf(
                item.title,
                item.year,
            ).filter { it.isNotBlank() }.joinToString("  |  ")
            Text(
                text = metadata,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Skipped while loading, because the button is then disabled.
        if (index == 0 && !approval.loading) {
            FocusDialogItem(firstItemFocusRequester)
        }
    }
}
