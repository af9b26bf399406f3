/*
 * Renders one lazy list cell as a HorizontalKnownForCard for the item at the given index. The card
 * is marked focused when its index equals the shared focused index, so updating that state
 * recomposes the affected cells.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import com.zenvaria.tv.data.model.MediaItem

class PersonModalPersonModalLambdaInlinedItemsIndexedDefaultClosure10x1x1x1x1x0x0x3(
    private val items: List<MediaItem>,
    private val focusedKnownForIndex: MutableIntState,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val mediaItem = items[index]
        val isFocused = index == focusedKnownForIndex.intValue
        HorizontalKnownForCard(mediaItem, isFocused)
    }
}
