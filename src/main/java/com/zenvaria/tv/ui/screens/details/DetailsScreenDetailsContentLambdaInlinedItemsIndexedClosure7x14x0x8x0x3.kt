/*
 * Renders one collection row as a SimilarMediaCard that follows usePosterCards, passes false
 * positionally, and calls onCollectionClick with the row index when clicked.
 */
package com.zenvaria.tv.ui.screens.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.zenvaria.tv.data.model.MediaItem

class DetailsScreenDetailsContentLambdaInlinedItemsIndexedClosure7x14x0x8x0x3(
    private val items: List<MediaItem>,
    private val usePosterCards: Boolean,
    private val onCollectionClick: (Int) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Collection rows always pass a null logo, unlike similar-title rows, which look one up by
        // media type and id.
        SimilarMediaCard(
            item = item,
            logoUrl = null,
            usePosterCard = usePosterCards,
            false,
            onClick = remember(onCollectionClick, index) {
                DetailsScreenDetailsContentClosure8x2x1x9x1x3x1x1(onCollectionClick, index)
            }
        )
    }
}
