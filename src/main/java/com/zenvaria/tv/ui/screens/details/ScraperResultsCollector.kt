/*
 * Applies each plugin scraper emission to the details UI state. A null result list marks the
 * scraper as started, and a non-null list marks it finished. A start adds the scraper's name to
 * loadingPluginNames. A finish removes the name, and non-empty results are converted, merged,
 * deduplicated and re-sorted. Emissions for a request that is no longer current are dropped.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.providerScopedStreamIdentity
import com.zenvaria.tv.data.repository.toStreamSource
import com.zenvaria.tv.domain.model.LocalScraperResult
import com.zenvaria.tv.domain.model.ScraperInfo
import kotlinx.coroutines.flow.FlowCollector

internal class ScraperResultsCollector(
    private val viewModel: DetailsViewModel,
    private val requestId: Long,
    private val requestMediaType: MediaType,
    private val requestMediaId: Int,
) : FlowCollector<Pair<ScraperInfo, List<LocalScraperResult>?>> {
    override suspend fun emit(value: Pair<ScraperInfo, List<LocalScraperResult>?>) {
        val (info, results) = value
        if (!viewModel.isCurrentRequest(requestId, requestMediaType, requestMediaId)) return
        // Every branch copies this single snapshot, so each emission makes exactly one state
        // write.
        val state = viewModel._uiState.value
        if (results == null) {
            // Scraper started
            viewModel._uiState.value = state.copy(
                loadingPluginNames = state.loadingPluginNames + info.name
            )
            return
        }
        // Scraper finished: append its results immediately
        val updatedNames = state.loadingPluginNames - info.name
        if (results.isNotEmpty()) {
            val converted = results.map { it.toStreamSource() }
            // Existing streams come first, so distinctBy keeps the earlier entry on a duplicate
            // identity. For example, [A] plus new [A2, B], where A2 matches A, gives [A, B] before
            // sorting.
            val merged = viewModel.sortPlayableStreamsFirst(
                (state.streams + converted).distinctBy { providerScopedStreamIdentity(it) }
            )
            // The first non-empty batch clears streamsLoading even while other scrapers are still
            // running.
            viewModel._uiState.value = state.copy(
                streams = merged,
                streamsLoading = false,
                loadingPluginNames = updatedNames
            )
            return
        }
        // Empty results only drop the name and leave the streams and streamsLoading unchanged.
        viewModel._uiState.value = state.copy(
            loadingPluginNames = updatedNames
        )
    }
}
