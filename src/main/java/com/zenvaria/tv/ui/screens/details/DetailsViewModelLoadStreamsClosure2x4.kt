/*
 * Runs the enabled plugin scrapers for one request and feeds each emission to
 * ScraperResultsCollector, which merges results into the UI state as each scraper finishes.
 * isLoadingPlugins is set before the scrapers start. Failures other than cancellation are only
 * logged, so a failing plugin does not abort stream loading, while cancellation is rethrown. The
 * finally block then clears the plugin flags and releases this job's spinner token, again only for
 * a current request.
 */
package com.zenvaria.tv.ui.screens.details

import android.util.Log
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.StreamIntegrationType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import java.util.concurrent.CancellationException

internal class DetailsViewModelLoadStreamsClosure2x4(
    private val viewModel: DetailsViewModel,
    private val requestMediaId: Int,
    private val requestMediaType: MediaType,
    private val canonicalSeason: Int?,
    private val canonicalEpisode: Int?,
    private val requestId: Long
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Plugin scrapers: flag loading so the UI shows plugins are running
        try {
            viewModel._uiState.value = viewModel._uiState.value.copy(
                isLoadingPlugins = true
            )
            // Every media type other than MOVIE is sent as "tv".
            val mediaTypeStr = if (requestMediaType == MediaType.MOVIE) "movie" else "tv"
            // For series, a missing canonical season or episode falls back to 1. For example,
            // season 2 with no episode becomes season 2, episode 1. Movies pass null for both.
            viewModel.pluginManager.executeScrapersStreaming(
                tmdbId = requestMediaId.toString(),
                mediaType = mediaTypeStr,
                season = if (requestMediaType != MediaType.MOVIE) (canonicalSeason ?: 1) else null,
                episode = if (requestMediaType != MediaType.MOVIE) (canonicalEpisode ?: 1) else null,
                enabledPlugins = viewModel.streamIntegrationRepository.enabledProviderIds(StreamIntegrationType.PLUGINS)
            ).collect(ScraperResultsCollector(viewModel, requestId, requestMediaType, requestMediaId))
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            Log.w("DetailsViewModel", "[PluginScrapers] streaming execution failed: ${error.message}")
        } finally {
            if (viewModel.isCurrentRequest(requestId, requestMediaType, requestMediaId)) {
                val state = viewModel._uiState.value
                // The names are emptied as well, because a scraper cut short by an exception or
                // cancellation never sends its finished emission to remove its own name.
                viewModel._uiState.value = state.copy(isLoadingPlugins = false, loadingPluginNames = emptySet())
                viewModel.stopStreamSpinnerIfNothingLeft(sourceToken = scope.coroutineContext[Job])
            }
        }
    }
}
