/*
 * Backs a streaming-service home screen: it builds per-filter pages of catalog rows, picks a
 * billboard item, and looks up card logos and autoplay trailers for the focused item. load must be
 * called first, because loadPage returns early while no service is set. Pages are cached per
 * filter in pages and mirrored into _uiState only while their filter is selected. Row loads, logo
 * lookups and trailer lookups each run as coroutines in viewModelScope. Logo and trailer lookups
 * are de-duplicated through logoRequests and trailerCache.
 */
package com.zenvaria.tv.ui.screens.collections

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.data.api.InAppYouTubeExtractor
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.cleanCatalogTitle
import com.zenvaria.tv.data.repository.KidsContentFilter
import com.zenvaria.tv.data.repository.MediaRepository
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.data.repository.effectiveSettingsDataStore
import com.zenvaria.tv.ui.screens.home.observeHomeProfilePreferences
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore

@HiltViewModel
class ServiceHomeViewModel @Inject constructor(
    @ApplicationContext context: Context,
    internal val mediaRepository: MediaRepository,
    private val kidsContentFilter: KidsContentFilter,
    internal val youTubeExtractor: InAppYouTubeExtractor,
    profileManager: ProfileManager
) : ViewModel() {
    val kidsFilterState = kidsContentFilter.state
    /**
     * Started eagerly so requestTrailer can read value synchronously; until the first preference
     * emission it holds the default ServiceHomeTrailerSettings().
     */
    val trailerSettings = ServiceHomeViewModelSpecialInlinedMapClosure(
        observeHomeProfilePreferences(
            profileManager.activeProfileId,
            context.effectiveSettingsDataStore.data
        )
    ).stateIn(viewModelScope, SharingStarted.Eagerly, ServiceHomeTrailerSettings())

    /**
     * Internal rather than private so the launched closure blocks can write to it.
     */
    internal val _uiState = MutableStateFlow(ServiceHomeUiState())
    val uiState = _uiState.asStateFlow()

    /**
     * Keys have the form "mediaType_id", the same key built in loadLogo.
     */
    private val _cardLogoUrls = MutableStateFlow<Map<String, String>>(emptyMap())
    val cardLogoUrls = _cardLogoUrls.asStateFlow()

    /**
     * Survives filter switches so returning to a filter shows its page at once; cleared only when
     * a different service is loaded.
     */
    private val pages = mutableMapOf<ServiceHome.Filter, ServiceHomePage>()
    private val loadJobs = mutableMapOf<ServiceHome.Filter, Job>()
    /**
     * Null trailer keys are cached too, so an item with no trailer is not looked up again.
     */
    private val trailerCache = mutableMapOf<Pair<MediaType, Int>, String?>()
    private var service: CatalogConfig? = null
    private var trailerJob: Job? = null
    private var featuredJob: Job? = null
    /**
     * Keys stay here even when the lookup fails, so a failed logo is never retried until load
     * clears the set.
     */
    private val logoRequests = mutableSetOf<String>()

    /**
     * Reloading the same service id is a no-op, which keeps cached pages; otherwise jobs are
     * cancelled before the caches are cleared.
     */
    fun load(service: CatalogConfig) {
        if (this.service?.id == service.id) return
        this.service = service
        loadJobs.values.forEach { it.cancel() }
        loadJobs.clear()
        pages.clear()
        logoRequests.clear()
        _cardLogoUrls.value = emptyMap()
        _uiState.value = ServiceHomeUiState(service.id)
        loadPage(ServiceHome.Filter.ALL)
    }

    fun allows(item: MediaItem, kids: KidsContentFilter.State): Boolean =
        !kids.isActive || kidsContentFilter.filter(listOf(item), kids).isNotEmpty()

    /**
     * Both pending jobs are cancelled first, even for a null item, so clearing focus stops lookups
     * already in flight.
     */
    fun focus(item: MediaItem?) {
        featuredJob?.cancel()
        trailerJob?.cancel()
        val selected = item ?: return
        if (selected.id <= 0) return
        val current = _uiState.value.featured
        // The featured job starts only when the item differs by type or id, but the trailer is
        // still requested either way.
        if (current == null || current.mediaType != selected.mediaType || current.id != selected.id) {
            featuredJob = viewModelScope.launch(
                block = ServiceHomeViewModelFocusClosure2(selected, this)
            )
        }
        requestTrailer(selected)
    }

    fun preloadLogos(items: List<MediaItem>) {
        items.asSequence().filter { it.id > 0 }.forEach(::loadLogo)
    }

    /**
     * Removing the cached page lets the guard in loadPage pass again.
     */
    fun retry() {
        val filter = _uiState.value.filter
        if (loadJobs[filter]?.isActive == true) return
        pages.remove(filter)
        _uiState.update { it.copy(page = ServiceHomePage()) }
        loadPage(filter)
    }

    fun selectFilter(filter: ServiceHome.Filter) {
        if (_uiState.value.filter == filter) return
        // A cached page is shown immediately; loadPage then returns early unless that page is
        // still loading or failed empty.
        _uiState.update { it.copy(filter = filter, page = pages[filter] ?: ServiceHomePage()) }
        loadPage(filter)
    }

    fun visibleRows(page: ServiceHomePage, kids: KidsContentFilter.State): List<ServiceHomeRowState> =
        if (!kids.isActive) page.rows else page.rows.mapNotNull { row ->
            val visible = kidsContentFilter.filter(row.items, kids)
            // Rows that the kids filter empties entirely are dropped rather than shown empty.
            if (visible.isEmpty()) null else row.copy(items = visible)
        }

    private fun loadPage(filter: ServiceHome.Filter) {
        val serviceConfig = service ?: return
        if (loadJobs[filter]?.isActive == true) return
        val existing = pages[filter]
        // Load only when there is no page yet, it is still marked loading, or its source failed without rows.
        if (existing != null && !existing.isLoading && !(existing.sourceLoadFailed && existing.rows.isEmpty())) return
        // Row definitions depend on today's date as well as the filter.
        val definitions = ServiceHome.rows(serviceConfig, LocalDate.now(), filter)
        // Results are stored by definition index, so publish keeps definition order whatever order
        // rows finish in.
        val loaded = arrayOfNulls<ServiceHomeRowState>(definitions.size)
        val gate = Semaphore(ROW_CONCURRENCY)
        loadJobs[filter] = viewModelScope.launch(
            block = ServiceHomeViewModelLoadPageClosure2(definitions, this, filter, loaded, gate)
        )
    }

    /**
     * For example, with limit 10 and a page of 12 items, where two have id 0 and one repeats a
     * type and id pair, 9 items remain.
     */
    internal suspend fun loadRow(row: ServiceHome.Row): ServiceHomeRowState = try {
        val page = mediaRepository.loadCollectionCatalogPage(row.catalog, 0, row.limit)
        val items = page.items
            .filter { it.id > 0 }
            .distinctBy { it.mediaType to it.id }
            .take(row.limit)
        val title = row.title
            ?: if (row.kind == ServiceHome.RowKind.CATALOG) {
                row.catalog.collectionSources.firstOrNull()?.let { source ->
                    runCatching { mediaRepository.collectionSourceName(source).cleanCatalogTitle() }
                        .onFailure { if (it is CancellationException) throw it }
                        .getOrNull()
                }
            } else {
                null
            }
        ServiceHomeRowState(row, items, page.sourceLoadFailed, title)
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
        ServiceHomeRowState(row, emptyList(), sourceLoadFailed = true)
    }

    internal fun publish(
        filter: ServiceHome.Filter,
        loaded: Array<ServiceHomeRowState?>,
        done: Boolean
    ) {
        val rows = loaded.filterNotNull().filter { it.items.isNotEmpty() }
        val existingBillboard = pages[filter]?.billboard
        // Once a billboard is chosen it is kept for later publishes of this filter, so it does not
        // change as more rows arrive.
        val billboard = existingBillboard ?: pickBillboard(rows, done, loaded.firstOrNull()?.row?.id)
        val page = ServiceHomePage(
            rows = rows,
            billboard = billboard,
            isLoading = !done,
            sourceLoadFailed = loaded.any { it?.sourceLoadFailed == true }
        )
        pages[filter] = page
        if (_uiState.value.filter == filter) {
            _uiState.update { it.copy(page = page) }
        }
        billboard?.let(::loadLogo)
    }

    private fun loadLogo(item: MediaItem) {
        val key = "${item.mediaType}_${item.id}"
        if (!logoRequests.add(key)) return
        mediaRepository.peekCachedLogoUrl(item.mediaType, item.id)?.let {
            _cardLogoUrls.update { urls -> urls + (key to it) }
            return
        }
        viewModelScope.launch {
            val url = try {
                mediaRepository.getLogoUrl(item.mediaType, item.id)
            } catch (e: CancellationException) {
                throw e
            } catch (_: Throwable) {
                null
            }
            if (!url.isNullOrBlank()) {
                _cardLogoUrls.update { it + (key to url) }
            }
        }
    }

    /**
     * Preference order is ranked top-10 rows, then, while still loading, only the first defined
     * row if it is a loaded CATALOG row; after loading, any row. For example, while loading with
     * loaded = [null, row2], firstRowId is null, so the result is null and a later publish tries
     * again.
     */
    private fun pickBillboard(
        rows: List<ServiceHomeRowState>,
        loadingDone: Boolean,
        firstRowId: String?
    ): MediaItem? {
        val rankedRows = rows.filter {
            it.row.kind == ServiceHome.RowKind.TOP10_SERIES ||
                it.row.kind == ServiceHome.RowKind.TOP10_MOVIES
        }
        val source = when {
            rankedRows.isNotEmpty() -> rankedRows
            !loadingDone -> {
                val earlyRow = rows.firstOrNull()
                if (earlyRow?.row?.kind == ServiceHome.RowKind.CATALOG && earlyRow.row.id == firstRowId) {
                    listOf(earlyRow)
                } else {
                    return null
                }
            }
            else -> rows
        }
        // First item that has a backdrop image.
        return source.flatMap { it.items }.firstOrNull { !it.backdrop.isNullOrBlank() }
    }

    /**
     * With autoplay off nothing is looked up. A trailer already held for this item is kept, and a
     * cache hit updates state without a delay.
     */
    private fun requestTrailer(item: MediaItem) {
        if (!trailerSettings.value.autoPlay) return
        val current = _uiState.value.trailer
        if (current != null && current.isFor(item)) return
        val key = item.mediaType to item.id
        if (key in trailerCache) {
            _uiState.update { it.copy(trailer = ServiceHomeTrailer(item.mediaType, item.id, trailerCache[key])) }
            return
        }
        trailerJob = viewModelScope.launch {
            // Because focus cancels trailerJob, moving focus again within this delay prevents the
            // lookup entirely.
            delay(TRAILER_LOOKUP_DELAY_MS)
            val trailerKey = try {
                mediaRepository.getTrailerKey(item.mediaType, item.id)
            } catch (e: CancellationException) {
                throw e
            } catch (_: Throwable) {
                null
            }
            // The cache is written before the state update, so refocusing the item later takes the
            // cache path.
            trailerCache[key] = trailerKey
            _uiState.update { it.copy(trailer = ServiceHomeTrailer(item.mediaType, item.id, trailerKey)) }
            trailerKey?.let {
                launch(Dispatchers.IO, block = ServiceHomeViewModelRequestTrailerClosure2x2x1(this@ServiceHomeViewModel, it))
            }
        }
    }

    private companion object {
        /**
         * Used as the permit count of the semaphore created in loadPage.
         */
        const val ROW_CONCURRENCY = 3
        const val TRAILER_LOOKUP_DELAY_MS = 220L
        const val FEATURED_DELAY_MS = 350L
    }
}
