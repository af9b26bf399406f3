/*
 * Draws one collection card for a given index, passing null as the second argument along with the
 * shared poster-card setting.
 */
package com.zenvaria.tv.ui.screens.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.focus.FocusSection

class DetailsScreenDetailsCollectionRailNbWgWpALambdaInlinedItemsIndexedClosure0x0x0x0x0x3(
    private val items: List<MediaItem>,
    private val usePosterCards: Boolean,
    private val focusSectionForUi: FocusSection,
    private val collectionIndex: Int,
    private val collectionFixedFocus: Boolean,
    private val currentOnCollectionClick: State<(Int) -> Unit>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Remembered per index; the State is read at click time, so the latest callback runs.
        val onClickForCollection = remember(index) { { currentOnCollectionClick.value.invoke(index) } }
        // Focus needs the COLLECTION section, a matching index and collectionFixedFocus false, so
        // with collectionFixedFocus true no card here shows focus.
        val isFocused = focusSectionForUi == FocusSection.COLLECTION && index == collectionIndex && !collectionFixedFocus
        SimilarMediaCard(item, null, usePosterCards, isFocused, onClickForCollection)
    }
}
