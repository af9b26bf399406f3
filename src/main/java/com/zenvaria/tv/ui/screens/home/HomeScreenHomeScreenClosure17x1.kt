/*
 * Recomputes whether the billboard is hidden by passing the current layout, loading and focus
 * flags to updateNetflixBillboardVisibility, along with a getter for the latest categories and a
 * setter that writes the hidden state back.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem

import kotlinx.coroutines.CoroutineScope

internal class HomeScreenHomeScreenClosure17x1(
    private val netflixHome: Boolean,
    private val billboardLoading: Boolean,
    private val focusState: HomeFocusState,
    private val billboardItemState: MutableState<MediaItem?>,
    private val billboardHiddenState: MutableState<Boolean>,
    private val latestDisplayCategories: State<List<Category>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The item and hidden flags are read once, when the block starts; the categories are read
        // only when the helper calls the getter.
        val hasBillboardItem = billboardItemState.value != null
        val billboardHidden = billboardHiddenState.value
        updateNetflixBillboardVisibility(
            netflixHome,
            hasBillboardItem,
            billboardLoading,
            billboardHidden,
            focusState,
            { latestDisplayCategories.value },
            { hidden -> billboardHiddenState.value = hidden },
        )
    }
}
