/*
 * Builds one variant row per index of items. Only index 0 gets the firstFocus requester. Clicking
 * calls onPick with that row's item and then onDismiss.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

/** Row content for the variant list; the first row takes the initial focus and picking closes the overlay. */
class LiveTvEnhancementsVariantPickerOverlayLambdaInlinedItemsIndexedClosure5x0x1x0x3(
    private val items: List<EnrichedChannel>,
    private val firstFocus: FocusRequester,
    private val onPick: (EnrichedChannel) -> Unit,
    private val onDismiss: () -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val modifier = if (index == 0) Modifier.focusRequester(firstFocus) else Modifier
        // Keyed on onPick, item and onDismiss, so the click lambda is rebuilt only when one of
        // them changes, not on every recomposition.
        val onClick = remember(onPick, item, onDismiss) {
            {
                onPick.invoke(item)
                onDismiss.invoke()
            }
        }
        VariantRow(item, onClick, modifier)
    }
}
