/*
 * Renders one similar-title row as a SimilarMediaCard with a logo looked up for the item. The card
 * style follows usePosterCards, false is passed positionally, and clicking calls onSimilarClick
 * with the row index.
 */
package com.zenvaria.tv.ui.screens.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.zenvaria.tv.data.model.MediaItem

class DetailsScreenDetailsContentLambdaInlinedItemsIndexedClosure7x14x0x6x0x3(
    private val items: List<MediaItem>,
    private val similarLogoUrls: Map<String, String>,
    private val usePosterCards: Boolean,
    private val onSimilarClick: (Int) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // The logo key joins mediaType and id with an underscore. For example, a mediaType shown
        // as movie with id 42 gives "movie_42". A key that is not in the map passes a null logo.
        SimilarMediaCard(
            item = item,
            logoUrl = similarLogoUrls["${item.mediaType}_${item.id}"],
            usePosterCard = usePosterCards,
            false,
            onClick = remember(onSimilarClick, index) {
                DetailsScreenDetailsContentClosure8x2x1x7x1x3x1x1(onSimilarClick, index)
            }
        )
    }
}
