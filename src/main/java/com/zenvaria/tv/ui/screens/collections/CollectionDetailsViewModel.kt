/*
 * Drives the collection screen from one state flow. load fetches the catalog, then both tabs'
 * first pages in parallel, and the grid's callbacks ask for more pages, details, logos and preview
 * services. A generation counter ties each coroutine to the load that started it, so work for a
 * replaced load stops before touching the state.
 */
package com.zenvaria.tv.ui.screens.collections

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.CatalogRepository
import com.zenvaria.tv.data.repository.MediaRepository
import com.zenvaria.tv.data.repository.WatchProviderSort
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * A saved collection catalog as a movies and a series grid: the first page of each tab on
 * [load], further pages of 12 as the grid nears its end, logos, full details of the titles on
 * screen and the services of the previewed title.
 */
@HiltViewModel
class CollectionDetailsViewModel @Inject constructor(
    internal val mediaRepository: MediaRepository,
    private val catalogRepository: CatalogRepository,
) : ViewModel() {
    internal val _uiState = MutableStateFlow(CollectionDetailsUiState())
    val uiState = _uiState.asStateFlow()

    // Bumped by each load; work of an older load stops at ensureCurrentLoad.
    @Volatile private var generation = 0L
    /**
     * Holds the offset each tab's next page starts from. The first page sets it, each later page
     * advances it, and load clears it.
     */
    private val nextOffsets = mutableMapOf<CollectionTab, Int>()
    /**
     * Allows at most one paging job per tab; load cancels them all along with bumping the
     * generation.
     */
    private val moreJobs = mutableMapOf<CollectionTab, Job>()
    /**
     * Holds full details by <mediaType>_<id>. load never clears it, and every arriving page is
     * merged with it, so a title fetched once stays enriched.
     */
    private val enriched = ConcurrentHashMap<String, MediaItem>()
    /**
     * Holds the keys whose details were requested. A failed request removes its key, so the
     * title's next visible report asks again.
     */
    private val enriching = mutableSetOf<String>()
    private var previewJob: Job? = null

    fun load(catalogId: String) {
        val load = ++generation
        moreJobs.values.forEach { it.cancel() }
        moreJobs.clear()
        nextOffsets.clear()
        // The tab shown stays, so coming back to the screen (which loads again) keeps the user's tab.
        _uiState.value = CollectionDetailsUiState(selectedTab = _uiState.value.selectedTab)
        viewModelScope.launch {
            // A failed lookup and a missing id both end in the not-found state.
            val catalog = collectionResultOrNull { catalogRepository.getCatalogs().firstOrNull { it.id == catalogId } }
            ensureCurrentLoad(load)
            if (catalog == null) {
                _uiState.value = CollectionDetailsUiState(isLoadingMovies = false, isLoadingSeries = false, isNotFound = true)
                return@launch
            }
            _uiState.update { it.copy(catalog = catalog) }
            // Each tab loads in its own child coroutine, so movies and series fill in
            // independently.
            CollectionTab.entries.forEach { tab ->
                launch {
                    val page = collectionResultOrNull { loadCollectionPage(catalog, tab, 0, PAGE_SIZE) }
                    ensureCurrentLoad(load)
                    // A page with 12 items and no nextOffset sets the offset to 12; a failed page
                    // leaves 0 with has-more false.
                    nextOffsets[tab] = page?.let { it.nextOffset ?: it.items.size } ?: 0
                    // A failure in either tab sets loadFailed, which switches the empty message to
                    // the failure text.
                    if (page == null || page.sourceLoadFailed) _uiState.update { it.copy(loadFailed = true) }
                    setHasMore(tab, page?.hasMore == true)
                    CollectionDetailsViewModelLoadInitialTabPageClosure1x1x1(this@CollectionDetailsViewModel, load, tab, page?.items.orEmpty())
                        .invoke(this)
                    // isLoading turns false only after the page's items have gone to the block
                    // above.
                    setLoading(tab, false)
                    preloadLogos(page?.items.orEmpty())
                }
            }
        }
    }

    fun selectTab(tab: CollectionTab) {
        _uiState.update { it.copy(selectedTab = tab) }
    }

    /** The next page of [tab] when it has more and none is loading; a failed page keeps its offset. */
    fun loadMoreIfNeeded(tab: CollectionTab) {
        val state = _uiState.value
        val catalog = state.catalog ?: return
        val hasMore = if (tab == CollectionTab.MOVIES) state.hasMoreMovies else state.hasMoreSeries
        if (!hasMore || moreJobs[tab]?.isActive == true) return
        // The generation is read now, so a page fetched for a catalog that load has since replaced
        // is dropped.
        val load = generation
        val nextOffset = nextOffsets[tab] ?: 0
        moreJobs[tab] = viewModelScope.launch {
            val page = collectionResultOrNull(CollectionDetailsViewModelLoadMoreIfNeededNextClosure1x1(this@CollectionDetailsViewModel, catalog, tab, nextOffset))
            ensureCurrentLoad(load)
            // A page whose sources all failed is no page: the offset and has-more stay for a retry.
            if (page == null || page.sourceLoadFailed && page.items.isEmpty()) return@launch
            // From offset 12, a page of 12 with no nextOffset moves the offset to 24.
            nextOffsets[tab] = page.nextOffset ?: (nextOffset + page.items.size)
            // Keeps only titles of the tab's media type, and swaps in any details already fetched
            // before they reach the state.
            val added = mergeEnrichedItems(page.items.filter { it.mediaType == mediaType(tab) })
            _uiState.update {
                // distinctBy keeps the first copy of an id, so a title that a later page repeats
                // keeps its earlier position.
                if (tab == CollectionTab.MOVIES) it.copy(movieItems = (it.movieItems + added).distinctBy { item -> item.id })
                else it.copy(seriesItems = (it.seriesItems + added).distinctBy { item -> item.id })
            }
            setHasMore(tab, page.hasMore)
            preloadLogos(page.items)
        }
    }

    /** Looks up the logos of [items] not asked for yet, all at once. */
    fun preloadLogos(items: List<MediaItem>) {
        val known = _uiState.value.logoUrls
        val missing = items.filter { "${it.mediaType}_${it.id}" !in known }
        if (missing.isEmpty()) return
        viewModelScope.launch {
            // Runs all lookups in parallel, drops null results, and updates the state once with
            // every logo found.
            val fetched = missing.map { async(block = CollectionDetailsViewModelPreloadLogosFetchedClosure1x1x1(it, this@CollectionDetailsViewModel)) }
                .awaitAll().filterNotNull()
            if (fetched.isNotEmpty()) _uiState.update { it.copy(logoUrls = it.logoUrls + fetched) }
        }
    }

    /** Replaces the titles on screen by their full details, each title once. */
    fun enrichVisibleDetails(items: List<MediaItem>) {
        // enriching.add returns false for a key already present, so only titles not yet requested
        // pass the filter.
        items.filter { enriching.add(key(it)) }.forEach { item ->
            viewModelScope.launch {
                val details = collectionResultOrNull(CollectionDetailsViewModelEnrichVisibleDetailsJobDetailsClosure2x1x1x1(item, this@CollectionDetailsViewModel))
                    ?.takeIf { it.id == item.id && it.mediaType == item.mediaType }
                if (details == null) {
                    enriching.remove(key(item))
                    return@launch
                }
                enriched[key(item)] = details
                // Both lists are merged, so every occurrence of the title takes its details,
                // whichever tab holds it.
                _uiState.update { it.copy(movieItems = mergeEnrichedItems(it.movieItems), seriesItems = mergeEnrichedItems(it.seriesItems)) }
            }
        }
    }

    /** The streaming services of the previewed [item]; null clears them. */
    fun loadPreviewProvider(item: MediaItem?) {
        // Cancels the previous job first, so a slow answer for an earlier preview cannot overwrite
        // the current one.
        previewJob?.cancel()
        _uiState.update { it.copy(previewProviders = null) }
        if (item == null || item.id <= 0) return
        previewJob = viewModelScope.launch {
            val providers = collectionResultOrNull(CollectionDetailsViewModelLoadPreviewProviderProvidersClosure1x1(this@CollectionDetailsViewModel, item))
            _uiState.update { it.copy(previewProviders = providers) }
        }
    }

    /** A page of [pageCatalog] with only the sources that fit [tab] (sources of no type fit both). */
    internal suspend fun loadCollectionPage(pageCatalog: CatalogConfig, tab: CollectionTab, offset: Int, limit: Int): MediaRepository.CategoryPageResult {
        // A source with no type serves both tabs; a typed source serves the series tab when
        // WatchProviderSort.isSeries says so, and the movies tab otherwise.
        val sources = pageCatalog.collectionSources.filter { source ->
            source.mediaType.isNullOrBlank() || WatchProviderSort.isSeries(source.mediaType) == (tab == CollectionTab.SERIES)
        }
        // The repository receives a copy holding only these sources, so the catalog passed in
        // keeps its full list.
        return mediaRepository.loadCollectionCatalogPage(pageCatalog.copy(collectionSources = sources), offset, limit)
    }

    internal fun ensureCurrentLoad(load: Long) {
        // A CancellationException ends the calling coroutine as cancelled rather than failed.
        if (load != generation) throw CancellationException("A newer collection load replaced this one")
    }

    internal fun mediaType(tab: CollectionTab): MediaType = if (tab == CollectionTab.SERIES) MediaType.TV else MediaType.MOVIE

    internal fun mergeEnrichedItems(items: List<MediaItem>): List<MediaItem> = items.map { enriched[key(it)] ?: it }

    /** The block's result, or null when it fails; cancellation still propagates. */
    internal suspend fun <T> collectionResultOrNull(block: suspend () -> T): T? = try {
        // Cancellation is rethrown so callers stop at once; any other Exception becomes null,
        // while an Error still propagates.
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
        null
    }

    private fun setLoading(tab: CollectionTab, loading: Boolean) = _uiState.update {
        if (tab == CollectionTab.MOVIES) it.copy(isLoadingMovies = loading) else it.copy(isLoadingSeries = loading)
    }

    private fun setHasMore(tab: CollectionTab, hasMore: Boolean) = _uiState.update {
        if (tab == CollectionTab.MOVIES) it.copy(hasMoreMovies = hasMore) else it.copy(hasMoreSeries = hasMore)
    }

    private fun key(item: MediaItem) = "${item.mediaType}_${item.id}"

    private companion object {
        const val PAGE_SIZE = 12
    }
}
