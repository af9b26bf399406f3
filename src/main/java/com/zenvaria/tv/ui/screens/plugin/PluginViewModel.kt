/*
 * Mirrors the plugin manager's repository, scraper and on/off flows into one PluginUiState, and
 * turns screen actions into plugin manager calls. Each action is launched on viewModelScope, so
 * its work ends when the ViewModel is cleared. Repository add and refresh set isLoading before
 * they launch, then write either message or error, which the screen clears through dismissMessage.
 * Lists are never edited here after an action; they come back only through the flows collected in
 * init. A scraper test marks testingScraperId while it runs and leaves its diagnostics in
 * testResult.
 */
package com.zenvaria.tv.ui.screens.plugin

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.R
import com.zenvaria.tv.core.plugin.PluginManager
import com.zenvaria.tv.core.plugin.TestDiagnostics
import com.zenvaria.tv.domain.model.PluginRepository
import com.zenvaria.tv.domain.model.ScraperInfo
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/** TMDB id of the title a scraper test searches for (The Matrix, a movie every source carries). */
private const val TEST_TMDB_ID = "603"

/** State of the plugin screen. */
data class PluginUiState(
    val repositories: List<PluginRepository> = emptyList(),
    val scrapers: List<ScraperInfo> = emptyList(),
    val pluginsEnabled: Boolean = true,
    val isLoading: Boolean = false,
    val message: String? = null,
    val error: String? = null,
    val testingScraperId: String? = null,
    val testResult: TestDiagnostics? = null
)

/**
 * Drives the plugin screen: lists repositories and scrapers, adds, refreshes and removes
 * repositories, switches scrapers and the plugin system, and test-runs a scraper.
 */
@HiltViewModel
class PluginViewModel @Inject constructor(
    private val pluginManager: PluginManager,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Every write goes through update, which retries its copy when the value changes at the same
     * time. The three collectors and the actions therefore each change only their own fields
     * without dropping another's.
     */
    private val _uiState = MutableStateFlow(PluginUiState())
    val uiState: StateFlow<PluginUiState> = _uiState.asStateFlow()

    /**
     * Three separate coroutines are needed because collect suspends until its flow completes.
     * Chained collects in one coroutine would wait forever on the first flow.
     */
    init {
        viewModelScope.launch {
            pluginManager.repositories.collect { repos -> _uiState.update { it.copy(repositories = repos) } }
        }
        viewModelScope.launch {
            pluginManager.scrapers.collect { scrapers -> _uiState.update { it.copy(scrapers = scrapers) } }
        }
        viewModelScope.launch {
            pluginManager.pluginsEnabled.collect { enabled -> _uiState.update { it.copy(pluginsEnabled = enabled) } }
        }
    }

    /** Adds the repository at [url]; an address that is no http(s) URL is refused at once. */
    fun addRepository(url: String) {
        // Trimming first keeps pasted spaces from failing the URL check and from being passed on
        // with the address.
        val trimmed = url.trim()
        // toHttpUrlOrNull returns null for anything that is not an http or https URL, such as an
        // address with no scheme, so no repository work starts for it.
        if (trimmed.toHttpUrlOrNull() == null) {
            _uiState.update { it.copy(error = context.getString(R.string.plugin_error_invalid_url)) }
            return
        }
        // This is set before launching, so the loading state shows at once and stale text from an
        // earlier action is cleared.
        _uiState.update { it.copy(isLoading = true, error = null, message = null) }
        viewModelScope.launch {
            // addRepository returns a Result. On failure, its message, or an empty string when it
            // has none, is put into the error text.
            val result = pluginManager.addRepository(trimmed)
            _uiState.update { state ->
                result.fold(
                    onSuccess = { repo ->
                        state.copy(
                            isLoading = false,
                            message = context.getString(R.string.plugin_repo_added_with_providers, repo.name, repo.scraperCount)
                        )
                    },
                    onFailure = { e ->
                        state.copy(
                            isLoading = false,
                            error = context.getString(R.string.plugin_error_add_repo, e.message ?: "")
                        )
                    }
                )
            }
        }
    }

    fun refreshRepository(repoId: String) {
        _uiState.update { it.copy(isLoading = true, error = null, message = null) }
        viewModelScope.launch {
            // Only whether the Result succeeded is read, so the refresh error text carries no
            // cause.
            val result = pluginManager.refreshRepository(repoId)
            _uiState.update { state ->
                if (result.isSuccess) {
                    state.copy(isLoading = false, message = context.getString(R.string.plugin_repo_refreshed))
                } else {
                    state.copy(isLoading = false, error = context.getString(R.string.plugin_error_refresh))
                }
            }
        }
    }

    fun removeRepository(repoId: String) {
        viewModelScope.launch {
            // The message is written after removeRepository returns; the list changes only through
            // the repositories flow.
            pluginManager.removeRepository(repoId)
            _uiState.update { it.copy(message = context.getString(R.string.plugin_repo_removed)) }
        }
    }

    fun toggleScraper(scraperId: String, enabled: Boolean) {
        // No state is written here. The switch shows its new value once the scrapers flow emits
        // it, just as pluginsEnabled does below.
        viewModelScope.launch { pluginManager.toggleScraper(scraperId, enabled) }
    }

    fun setPluginsEnabled(enabled: Boolean) {
        viewModelScope.launch { pluginManager.setPluginsEnabled(enabled) }
    }

    /** Removes every repository and scraper. */
    fun clearAll() {
        viewModelScope.launch {
            pluginManager.clearAll()
            _uiState.update { it.copy(message = context.getString(R.string.plugin_all_cleared)) }
        }
    }

    /** Test-runs [scraperId] for a known movie and keeps the recorded steps. */
    fun testScraper(scraperId: String) {
        // The last result and error are cleared at once, so the screen can mark the running
        // scraper before any result arrives.
        _uiState.update { it.copy(testingScraperId = scraperId, testResult = null, error = null) }
        viewModelScope.launch {
            try {
                val diagnostics = pluginManager.testScraper(scraperId, TEST_TMDB_ID, "movie")
                _uiState.update { it.copy(testingScraperId = null, testResult = diagnostics) }
            } catch (e: Exception) {
                // Cancellation is passed on, so a test cut off by clearing the ViewModel ends
                // without writing an error.
                if (e is kotlinx.coroutines.CancellationException) throw e
                // Any other failure clears the running mark and shows a generic error; the
                // exception text is not shown.
                _uiState.update { it.copy(testingScraperId = null, error = context.getString(R.string.plugin_error_test)) }
            }
        }
    }

    fun dismissMessage() {
        // Clears the test result together with both texts, so one dismiss closes whichever of them
        // is on screen.
        _uiState.update { it.copy(message = null, error = null, testResult = null) }
    }
}
