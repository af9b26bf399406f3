/*
 * Waits several minutes, then refreshes the EPG for the favorite TV channels. If the current hero
 * is a live TV item, it is then replaced by the item with the same id from the current favorite_tv
 * row.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal class HomeViewModelLoadHomeDataClosure1x15(
    private val model: HomeViewModel,
    private val favTvCat: Category
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Low-RAM devices wait 8 minutes, and other devices wait 6.
        delay(if (model.isLowRamDevice) 8 * 60_000L else 6 * 60_000L)
        val channelIds = favTvCat.items
            .mapNotNull { model.getIptvChannelId(it) }
            .toSet()
        // When no favorite has an IPTV channel id, there is nothing to refresh.
        if (channelIds.isEmpty()) return

        model.refreshFavoriteTvEpg(force = false)

        val currentHero = model._uiState.value.heroItem ?: return
        if (!model.isIptvItem(currentHero) || currentHero.overview != "Live TV") {
            return
        }

        val refreshedHero = model._uiState.value.categories
            .firstOrNull { it.id == "favorite_tv" }
            ?.items
            ?.firstOrNull { it.id == currentHero.id }
            ?: return

        withContext(Dispatchers.Main.immediate) {
            model._uiState.update {
                // This check runs inside update against the latest state, so refreshedHero is
                // applied only while isSameHomeHero accepts the current hero.
                if (isSameHomeHero(it.heroItem, refreshedHero)) it.copy(heroItem = refreshedHero) else it
            }
        }
    }
}
