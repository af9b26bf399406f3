/*
 * Fills a lazy list with eight placeholder cards. Each card is a poster or media skeleton
 * depending on the row's orientation flag, and all are sized to the row's card width.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.foundation.lazy.LazyListScope

import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.ui.components.SkeletonMediaCard
import com.zenvaria.tv.ui.components.SkeletonPosterCard

// Placeholder cards shown while the row is loading.
internal class LandscapeHomeRowsLayerLandscapeHomeRowsLayerClosure7x1x1x4x2x2x1(
    private val category: Category,
    private val isRowPortrait: Boolean,
    private val rowCardWidth: androidx.compose.ui.unit.Dp
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        val rowCategory = category
        val portrait = isRowPortrait
        val cardWidth = rowCardWidth
        // Keys join the category id and index, so the fourth card becomes "skeleton_ls_<id>_3".
        // Each placeholder stays distinct from other categories' placeholders, and all share one
        // content type.
        scope.items(
            count = 8,
            key = { index -> "skeleton_ls_${rowCategory.id}_$index" },
            contentType = { "LandscapeHomeRowsLayer.rows" }
        ) {
            if (portrait) {
                SkeletonPosterCard(cardWidth)
            } else {
                SkeletonMediaCard(cardWidth)
            }
        }
    }
}
