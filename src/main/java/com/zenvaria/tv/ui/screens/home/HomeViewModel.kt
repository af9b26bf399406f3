package com.zenvaria.tv.ui.screens.home

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.repository.CatalogRepository
import com.zenvaria.tv.data.repository.MediaRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The home screen's rows: the active profile's saved catalogs, each filled from its source, in
 * the saved order, with a hero title. Reloads when the profile's catalogs change.
 */
@HiltViewModel
class HomeViewModel @Inject constructor(
    @ApplicationContext val context: Context,
    val mediaRepository: MediaRepository,
    val catalogRepository: CatalogRepository,
) : ViewModel() {

    internal val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    /** Id of the newest home load; the results of an older one are dropped. */
    @Volatile
    internal var loadHomeRequestId = 0L

    init {
        loadHomeData()
        // The first value is the list the load above reads already.
        viewModelScope.launch {
            catalogRepository.observeCatalogs().drop(1).collect(HomeViewModelClosure24x1(this@HomeViewModel))
        }
    }

    /**
     * Loads the rows of the saved catalogs. Rows already shown stay until the new ones arrive;
     * a load that gives no rows leaves an error.
     */
    fun loadHomeData() {
        val requestId = ++loadHomeRequestId
        _uiState.value = _uiState.value.copy(
            isLoading = _uiState.value.categories.isEmpty(),
            isRefreshing = _uiState.value.categories.isNotEmpty(),
        )
        viewModelScope.launch {
            val savedCatalogs = loadSavedCatalogs()
            // A failed fetch gives no rows rather than failing the load.
            val mediaCategories = try {
                mediaRepository.getHomeCategories()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                emptyList()
            }
            val rowsById = mediaCategories.associateBy { it.id }
            // Rows follow the saved catalogs; a saved title that is not blank names its row.
            val rows = savedCatalogs.mapNotNull { config ->
                val category = rowsById[config.id]?.takeIf { it.items.isNotEmpty() } ?: return@mapNotNull null
                if (config.title.isNotBlank() && config.title != category.title) category.copy(title = config.title) else category
            }
            val hero = chooseInitialHero(rows)
            // The rows show at once, merged into those on screen in the saved order.
            if (hero != null) {
                withContext(
                    Dispatchers.Main.immediate,
                    HomeViewModelLoadHomeDataCategoriesClosure1x1x3(requestId, this@HomeViewModel, rows, savedCatalogs, hero)
                )
            }
            if (requestId != loadHomeRequestId) return@launch
            if (rows.isEmpty()) {
                // Rows already shown stay; the error tells of the failed load.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    isRefreshing = false,
                    isLoadError = _uiState.value.categories.isEmpty(),
                    error = context.getString(R.string.home_failed_load_content),
                )
            } else {
                // Then they replace them, so the rows of removed catalogs go. The hero stays while
                // its title is still in a row.
                val shownHero = _uiState.value.heroItem?.takeIf { shown ->
                    rows.any { row -> row.items.any { it.id == shown.id && it.mediaType == shown.mediaType } }
                } ?: hero
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    isRefreshing = false,
                    isLoadError = false,
                    categories = rows,
                    error = null,
                    heroItem = shownHero,
                )
            }
        }
    }

    /** The saved catalogs (a new profile gets the defaults); the stored ones, or the defaults, when that fails. */
    private suspend fun loadSavedCatalogs(): List<CatalogConfig> = try {
        catalogRepository.ensurePreinstalledDefaults(mediaRepository.getDefaultCatalogConfigs())
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        try {
            catalogRepository.getCatalogs()
        } catch (e2: Exception) {
            if (e2 is CancellationException) throw e2
            mediaRepository.getDefaultCatalogConfigs()
        }
    }

    /** The first title of the first row that has one; null when no row has items. */
    fun chooseInitialHero(rows: List<Category>): MediaItem? =
        rows.firstNotNullOfOrNull { row -> row.items.firstOrNull { !it.isPlaceholder } }

    /** Shows [item] as the hero. */
    fun updateHeroItem(item: MediaItem) {
        if (_uiState.value.heroItem != item) _uiState.value = _uiState.value.copy(heroItem = item)
    }
}
