/*
 * Fills a lazy row with placeholder cards, showing poster-shaped skeletons in portrait and
 * media-card skeletons otherwise.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.unit.Dp
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.ui.components.SkeletonMediaCard
import com.zenvaria.tv.ui.components.SkeletonPosterCard

/** Skeleton placeholder cards shown while a row is loading. */
internal class HomeScreenMobileHomeRowsLayerClosure11x1x1x4x2x2x1(
    private val category: Category,
    private val isPortrait: Boolean,
    private val rowMobileItemWidth: Dp
) : Function1<LazyListScope, Unit> {
    override fun invoke(rowState: LazyListScope) {
        // Adds eight items with keys such as skeleton_<category id>_0 through _7, so they are
        // unique per row. All of them share one constant content type, so they can reuse each
        // other's layouts.
        rowState.items(
            8,
            { index -> "skeleton_${category.id}_$index" },
            { "HomeScreen.rows" }
        ) {
            if (isPortrait) {
                SkeletonPosterCard(rowMobileItemWidth)
            } else {
                SkeletonMediaCard(rowMobileItemWidth)
            }
        }
    }
}
