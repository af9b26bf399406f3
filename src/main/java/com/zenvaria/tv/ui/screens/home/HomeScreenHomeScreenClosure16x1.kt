/*
 * Chooses the hero billboard item for the Netflix-style home layout as a suspend block that does
 * nothing when that layout is off. It first clears the current pick if the kids filter rejects it.
 * It then tries to keep the current item, or the candidate matching the saved key.
 * stableNetflixBillboard receives a chooser that picks from per-profile history and records what
 * it picked. Item and key states are always written together, so a later run can restore the pick
 * by key.
 */
package com.zenvaria.tv.ui.screens.home

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.data.repository.KidsContentFilter

import kotlinx.coroutines.CoroutineScope

/**
 * True for IPTV, collection or sports items; this is the predicate passed to
 * netflixBillboardCandidates.
 */
internal fun HomeViewModel.isSpecialHomeItem(item: MediaItem): Boolean {
    return isIptvItem(item) || isCollectionItem(item) || isSportsHomeItem(item)
}

// Picks the billboard item, dropping one the kids filter no longer allows.
internal class HomeScreenHomeScreenClosure16x1(
    private val netflixHome: Boolean,
    private val displayCategories: List<Category>,
    private val viewModel: HomeViewModel,
    private val billboardItemState: MutableState<MediaItem?>,
    private val kidsFilterState: State<KidsContentFilter.State>,
    private val billboardKeyState: MutableState<String?>,
    private val context: Context,
    private val currentProfile: Profile?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!netflixHome) return
        // Items in the "home_coming_up" category never become billboard candidates.
        val baseCategories = displayCategories.filter { it.id != "home_coming_up" }
        val billboardCandidates = netflixBillboardCandidates(baseCategories, viewModel::isSpecialHomeItem)
        billboardItemState.value?.let { currentBillboard ->
            if (!kidsFilterState.value.allows(currentBillboard)) {
                // The key is cleared as well, so the key fallback below cannot bring the rejected
                // item back.
                billboardItemState.value = null
                billboardKeyState.value = null
            }
        }
        if (billboardCandidates.isNotEmpty()) {
            // If the item state is null but the key is "abc", the candidate whose homeRowItemKey
            // is "abc" is reused.
            val preservedBillboard = billboardItemState.value
                ?: billboardKeyState.value?.let { key -> billboardCandidates.firstOrNull { homeRowItemKey(it) == key } }
            val picked = stableNetflixBillboard(preservedBillboard, billboardCandidates) { candidates ->
                NetflixBillboardHistory.let { history ->
                    val state = history.read(context, currentProfile?.id)
                    // History is read and written per profile id, which is null with no profile.
                    chooseNetflixBillboard(candidates, state).also { selected ->
                        history.record(context, currentProfile?.id, homeRowItemKey(selected))
                    }
                }
            }
            billboardItemState.value = picked
            // A null pick also clears the key; with no candidates, both states are left unchanged.
            billboardKeyState.value = picked?.let(::homeRowItemKey)
        }
    }
}
