/*
 * Draws one cast card for a given index, and marks it focused only when the cast section holds
 * focus at that same index.
 */
package com.zenvaria.tv.ui.screens.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.zenvaria.tv.data.model.CastMember
import com.zenvaria.tv.ui.focus.FocusSection

class DetailsScreenDetailsCastRail6PoWaU8LambdaInlinedItemsIndexedClosure0x0x0x0x3(
    private val items: List<CastMember>,
    private val focusSectionForUi: FocusSection,
    private val castIndex: Int,
    private val currentOnCastClick: State<(Int) -> Unit>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val member = items[index]
        // Remembered per index, this handler reads the State only when clicked, so a newer
        // callback runs without rebuilding the handler.
        val onClickForCast = remember(index) { { currentOnCastClick.value.invoke(index) } }
        val isFocused = focusSectionForUi == FocusSection.CAST && index == castIndex
        CircularCastCard(member, isFocused, onClickForCast)
    }
}
