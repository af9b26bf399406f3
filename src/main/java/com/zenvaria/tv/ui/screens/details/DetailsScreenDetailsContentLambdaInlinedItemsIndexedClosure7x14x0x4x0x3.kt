/*
 * Renders one cast member row as a CircularCastCard, passing false as its second argument and a
 * click handler that calls onCastClick with this row's index.
 */
package com.zenvaria.tv.ui.screens.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.zenvaria.tv.data.model.CastMember

class DetailsScreenDetailsContentLambdaInlinedItemsIndexedClosure7x14x0x4x0x3(
    private val items: List<CastMember>,
    private val onCastClick: (Int) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val member = items[index]
        CircularCastCard(
            member = member,
            false,
            onClick = remember(onCastClick, index) {
                DetailsScreenDetailsContentClosure8x2x1x5x1x3x1x1(onCastClick, index)
            }
        )
    }
}
