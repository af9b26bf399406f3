/*
 * Builds the ordered list of home-screen rows for one load request, as a suspend function run
 * inside a coroutine scope. Custom catalog loads start first and run in parallel; meanwhile home
 * categories are fetched and merged by id with the current base rows and sports rows, and the
 * favorite TV outcome is applied. Preinstalled rows that need no network are pushed to the screen
 * early on the main thread. Initial source-URL catalogs and recommendation rows are then awaited,
 * the rest are left to a background launch, and everything is finally ordered by the saved catalog
 * list. loadedFreshCatalogRows is set from the media fetch and afterwards only OR'd with later
 * results.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.repository.ContinueWatchingItem
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext

/**
 * Holds the captured state of one load; requestId is handed to every child closure it starts.
 */
internal class HomeViewModelLoadHomeDataCategoriesClosure1x1(
    private val savedCatalogs: List<CatalogConfig>,
    private val model: HomeViewModel,
    private val loadedFreshCatalogRows: AtomicReference<Boolean?>,
    private val cachedContinueWatching: List<ContinueWatchingItem>,
    private val currentBaseCategories: List<Category>,
    private val requestId: Long,
    private val favoriteTvOutcome: HomeViewModel.FavoriteTvOutcome,
    private val storedFavoriteIds: List<String>?
) : suspend (CoroutineScope) -> List<Category> {

    override suspend fun invoke(scope: CoroutineScope): List<Category> {
        val customCatalogs = savedCatalogs.filter(model::isCustomCatalogConfig)
        // Passed to each custom job; it has 1 permit on low-RAM devices and 2 otherwise.
        val topRowLoadLimiter = Semaphore(if (model.isLowRamDevice) 1 else 2)
        val customLoadJobs = customCatalogs.map { config ->
            scope.async(
                block = HomeViewModelLoadHomeDataCategoriesCustomJobsClosure1x1x1x1(
                    topRowLoadLimiter,
                    model,
                    config,
                    requestId
                )
            )
        }
        // A failed fetch becomes an empty list, so the merge still runs with the current base and
        // sports rows.
        val mediaCategories = runCatching {
            model.mediaRepository.getHomeCategories()
        }.getOrDefault(emptyList())
        // This overwrites any earlier value; every later update ORs into it, so it can only rise
        // from here.
        loadedFreshCatalogRows.set(mediaCategories.any(model::hasRealItems))

        // Sports rows are merged like the other rows so the saved row order applies to them too.
        val sportsHomeRows = model._sportsHomeRows.value
        // Later puts replace the value for an id but keep its first insertion position. Sports
        // rows therefore override media rows, which override current base rows.
        val basePlusSports = LinkedHashMap<String, Category>()
        currentBaseCategories.forEach { basePlusSports[it.id] = it }
        mediaCategories.forEach { basePlusSports[it.id] = it }
        sportsHomeRows.forEach { basePlusSports[it.id] = it }

        // Favorite TV row: replace it (Available), drop it (Empty), or prune the previous
        // row to the stored favorites (Unavailable).
        when (val outcome = favoriteTvOutcome) {
            is HomeViewModel.FavoriteTvOutcome.Available -> {
                basePlusSports["favorite_tv"] = outcome.category
            }
            HomeViewModel.FavoriteTvOutcome.Empty -> {
                basePlusSports.remove("favorite_tv")
            }
            HomeViewModel.FavoriteTvOutcome.Unavailable -> {
                val prior = basePlusSports["favorite_tv"]
                if (prior != null && storedFavoriteIds != null) {
                    // A null result means nothing survived pruning, so the row is removed rather
                    // than kept stale.
                    val pruned = pruneFavoriteTvRow(listOf(prior), storedFavoriteIds).firstOrNull()
                    if (pruned == null) {
                        basePlusSports.remove("favorite_tv")
                    } else {
                        basePlusSports["favorite_tv"] = pruned
                    }
                }
            }
        }

        // These are preinstalled rows without a source URL, excluding recommendation rows and
        // collection configs, so they resolve from the merged map without a network load.
        val preinstalledTopRows = savedCatalogs.filter {
            it.isPreinstalled() &&
                it.sourceUrl.isNullOrBlank() &&
                !isWeTrakrRecommendationRow(it.id) &&
                !model.isCollectionRailConfig(it) &&
                !model.isCollectionTileConfig(it)
        }
        // Configs with no matching row are skipped, and a non-blank config title replaces the
        // row's own title.
        val phaseBPreinstalledRows = preinstalledTopRows.mapNotNull { config ->
            basePlusSports[config.id]?.let { category ->
                if (config.title.isNotBlank() && config.title != category.title) {
                    category.copy(title = config.title)
                } else {
                    category
                }
            }
        }
        if (phaseBPreinstalledRows.isNotEmpty()) {
            val phaseBRows = phaseBPreinstalledRows.toMutableList()
            // The on-screen Continue Watching row is reused only if it has items and none are
            // placeholders. Otherwise a row is built from the cached items. If neither exists, no
            // row is added.
            val cachedContinueWatchingRow = model._uiState.value.categories.firstOrNull { category ->
                category.id == "continue_watching" &&
                    category.items.isNotEmpty() &&
                    category.items.none { it.isPlaceholder }
            }
            if (cachedContinueWatchingRow != null) {
                phaseBRows.add(0, cachedContinueWatchingRow)
            } else if (cachedContinueWatching.isNotEmpty()) {
                phaseBRows.add(0, Category(
                    "continue_watching",
                    "Continue Watching",
                    cachedContinueWatching.map { it.toMediaItem() }
                ))
            }

            // The hero is chosen from the early rows, so a Continue Watching row at index 0 is
            // considered.
            val progressiveHeroItem = model.chooseInitialHero(phaseBRows)

            // Show the preinstalled rows on the main thread before the remaining catalogs load.
            withContext(
                Dispatchers.Main.immediate,
                HomeViewModelLoadHomeDataCategoriesClosure1x1x3(
                    requestId,
                    model,
                    phaseBRows,
                    savedCatalogs,
                    progressiveHeroItem
                )
            )
        }

        // Starts after the early render and runs alongside the initial catalog loads below.
        val weTrakrJob = scope.async(
            block = HomeViewModelLoadHomeDataCategoriesWeTrakrRecommendationsClosure1x1x1(savedCatalogs, model)
        )
        val autoRefreshCatalogLoads = savedCatalogs.filter { config ->
            config.isPreinstalled() &&
                !config.sourceUrl.isNullOrBlank() &&
                !model.isCollectionRailConfig(config) &&
                !model.isCollectionTileConfig(config)
        }
        // For example, with 5 source-URL configs and a count of 2, the first 2 load now and 3 are
        // deferred. A count above the size loads all of them and defers none.
        val initialCatalogLoads = autoRefreshCatalogLoads.take(model.initialMdblistCatalogCount)
        val deferredCatalogLoads = autoRefreshCatalogLoads.drop(initialCatalogLoads.size)
        val initialCatalogJobs = initialCatalogLoads.map { config ->
            scope.async(
                model.networkDispatcher,
                block = HomeViewModelLoadHomeDataCategoriesMdblistInitialClosure1x1x1x1(model, config, requestId)
            )
        }
        // Jobs that returned null are dropped.
        val initialCatalogRows = initialCatalogJobs.awaitAll().filterNotNull()
        val weTrakrRecommendationRows = weTrakrJob.await()
        loadedFreshCatalogRows.set(
            loadedFreshCatalogRows.get() == true ||
                initialCatalogRows.any(model::hasRealItems) ||
                weTrakrRecommendationRows.any(model::hasRealItems)
        )
        // Recommendation rows are recorded with hasMore false at their current size, so they are
        // treated as fully loaded.
        weTrakrRecommendationRows.forEach { category ->
            model.categoryPaginationStates[category.id] = HomeViewModel.CategoryPaginationState(
                loadedCount = category.items.size,
                hasMore = false
            )
        }
        // Empty placeholder rows for the catalogs that are loaded later.
        val deferredPlaceholders = deferredCatalogLoads.map { config ->
            Category(id = config.id, title = config.title, items = emptyList())
        }

        // associateBy keeps the last row for a repeated id. Recommendation rows therefore win over
        // placeholders, and placeholders win over initial and early rows.
        val catalogRowsById = (
            phaseBPreinstalledRows +
                initialCatalogRows +
                deferredPlaceholders +
                weTrakrRecommendationRows
            ).associateBy(Category::id)

        // This runs in viewModelScope rather than the given scope, so it is not awaited and can
        // outlive this call.
        if (deferredCatalogLoads.isNotEmpty()) {
            // Load the remaining catalogs in the background.
            model.viewModelScope.launch(
                model.networkDispatcher,
                block = HomeViewModelLoadHomeDataCategoriesClosure1x1x7(deferredCatalogLoads, requestId, model)
            )
        }

        // Only configs whose id resolved above appear here, in saved order.
        val preinstalledCategories = savedCatalogs
            .filter {
                it.isPreinstalled() &&
                    !model.isCollectionRailConfig(it) &&
                    !model.isCollectionTileConfig(it)
            }
            .mapNotNull { cfg -> catalogRowsById[cfg.id] }

        // Awaited last, so the custom loads overlap with everything above.
        val loadedCustomCategories = customLoadJobs.awaitAll().filterNotNull()
        loadedFreshCatalogRows.set(
            loadedFreshCatalogRows.get() == true || loadedCustomCategories.any(model::hasRealItems)
        )
        // Non-YouTube custom rows already on screen with items, used when a fresh load returns nothing.
        val cachedCustomCategoriesById = currentBaseCategories
            .filter { category ->
                customCatalogs.any { it.id == category.id && it.sourceType != CatalogSourceType.YOUTUBE } &&
                    category.items.isNotEmpty()
            }
            .associateBy { it.id }
        val loadedCustomCategoriesById = loadedCustomCategories.associateBy { it.id }
        val allCategoryMap = LinkedHashMap<String, Category>()
        preinstalledCategories.forEach { allCategoryMap[it.id] = it }
        // A freshly loaded row is preferred over the cached one. YouTube custom rows have no
        // cached fallback, so a null load leaves them out.
        customCatalogs.forEach { config ->
            val category = loadedCustomCategoriesById[config.id]
                ?: cachedCustomCategoriesById[config.id]
                ?: return@forEach
            allCategoryMap[category.id] = category
        }
        // putIfAbsent keeps custom rows already placed. Fallback rows still appear only if a saved
        // config has the same id, because the final ordering below walks savedCatalogs.
        if (preinstalledCategories.isEmpty()) {
            // No preinstalled rows resolved: fall back to the fetched, current or last resolved base rows.
            val homeResponseCategories = if (mediaCategories.isNotEmpty()) mediaCategories else currentBaseCategories.ifEmpty { model.lastResolvedBaseCategories }
            val cleanBase = homeResponseCategories.filter {
                !isWeTrakrRecommendationRow(it.id)
            }
            cleanBase.forEach { allCategoryMap.putIfAbsent(it.id, it) }
        }
        val orderedCategories = savedCatalogs.mapNotNull { config ->
            if (model.isCollectionRailConfig(config) || model.isCollectionTileConfig(config)) {
                return@mapNotNull null
            }
            val category = allCategoryMap[config.id] ?: return@mapNotNull null
            // Rows with no items are dropped here, which removes the deferred placeholders from
            // the returned list.
            if (category.items.isEmpty()) return@mapNotNull null
            model.withTop10CapIfNeeded(category)
        }
        // Returns a new ArrayList holding the ordered rows.
        return ArrayList(orderedCategories)
    }
}
