/*
 * Renders one skeleton grid cell: a full-width container holding a single empty box of card size,
 * rounded and faintly tinted.
 */
package com.zenvaria.tv.ui.screens.collections

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Skeleton placeholder card: a rounded, faintly tinted box of the card's size. */
class CollectionDetailsScreenCollectionItemsGridKNb6VtALambdaInlinedItemsIndexedDefaultClosure3x27x0x1x0x0x4(
    private val items: List<Int>,
    private val isMobile: Boolean,
    private val cardWidth: Dp,
    private val cardHeight: Dp,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // The element's value is not used, but indexing still throws if index lies outside items.
        items[index]
        Box(modifier = Modifier.fillMaxWidth()) {
            // On mobile, fillMaxWidth fixes the constraints first, so the later width(cardWidth)
            // is coerced to them and the box spans the row; elsewhere it is exactly cardWidth
            // wide.
            Box(
                modifier = Modifier
                    .then(if (isMobile) Modifier.fillMaxWidth() else Modifier)
                    .width(cardWidth)
                    .height(cardHeight)
                    .clip(RoundedCornerShape(8.dp))
                    .background(
                        Color.White.copy(alpha = 0.05f),
                    ),
            )
        }
    }
}
