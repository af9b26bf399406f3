/*
 * Builds one page of a single sport's collection. The catalog id becomes a sport id, and the
 * current installed-addon list is filtered to enabled sports live-TV addons with a url. Those
 * addons are put in priority order before loading just enough items to slice the page.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.SportsAddonCapabilities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

internal class SportsRepositoryLoadSportsCollectionPageClosure2(
    private val catalogId: String,
    private val repository: SportsRepository,
    private val limit: Int,
    private val offset: Int
) : suspend (CoroutineScope) -> MediaRepository.CategoryPageResult {
    override suspend fun invoke(scope: CoroutineScope): MediaRepository.CategoryPageResult {
        // A catalog id with no sport id gives an empty page with no next page.
        val sportId = SportsAddonCapabilities.sportIdFromCollectionCatalogId(catalogId)
            ?: return MediaRepository.CategoryPageResult(emptyList(), false)
        // first() reads one snapshot of the addon list and does not follow later changes.
        val addons = repository.streamRepository.getInstalledAddons().first()
            .filter { it.isInstalled && it.isEnabled && !it.url.isNullOrBlank() && SportsAddonCapabilities.isSportsLiveTvAddon(it) }
        val prioritizedAddons = repository.prioritizedSportsAddons(addons)
        // This guard also keeps drop and take from receiving negative counts, which they reject.
        if (prioritizedAddons.isEmpty() || limit <= 0 || offset < 0) {
            return MediaRepository.CategoryPageResult(emptyList(), false)
        }
        // One extra item is requested so it can be told whether another page exists.
        val collectedItems = repository.loadSportItems(
            prioritizedAddons,
            sportId,
            offset + limit + 1,
            false
        )
        // Only the first item seen for each status is kept, so removing duplicates can leave fewer
        // than the requested items. Example: offset 20 and limit 10 request 31; 31 unique items
        // give items 20–29 with hasMore true.
        val uniqueItems = collectedItems.distinctBy { it.status }
        return MediaRepository.CategoryPageResult(
            uniqueItems.drop(offset).take(limit),
            uniqueItems.size > offset + limit
        )
    }

}
