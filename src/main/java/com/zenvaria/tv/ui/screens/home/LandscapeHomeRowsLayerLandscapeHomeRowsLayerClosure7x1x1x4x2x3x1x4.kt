/*
 * Composable lazy-list item content that draws a HomeViewAllCard for the captured category; the
 * item scope it receives is not used.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.zenvaria.tv.data.model.Category

internal class LandscapeHomeRowsLayerLandscapeHomeRowsLayerClosure7x1x1x4x2x3x1x4(
    private val rowCardWidth: androidx.compose.ui.unit.Dp,
    private val isRowPortrait: Boolean,
    private val onViewAllCategory: (String) -> Unit,
    private val category: Category
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The second argument is the negated portrait flag, so a portrait row passes false. The
        // click lambda reads category.id when it fires.
        HomeViewAllCard(
              rowCardWidth,
              !isRowPortrait,
              false,
              false,
              { onViewAllCategory(category.id) }
        )
    }
}
