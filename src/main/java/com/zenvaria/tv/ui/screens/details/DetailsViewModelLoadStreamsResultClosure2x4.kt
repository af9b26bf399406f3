/*
 * Applies each progressive stream batch of the current details request to the UI state. It checks
 * the request is still current, keeps supplemental streams already on screen, deduplicates them
 * against the batch, sorts playable streams first, then publishes and prewarms the result. The
 * plugin scraper job is read through the shared AtomicReference on every emission, so a job set or
 * replaced later is still seen.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.ProgressiveStreamResult
import com.zenvaria.tv.data.repository.providerScopedStreamIdentity
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

internal class DetailsViewModelLoadStreamsResultClosure2x4(
    private val viewModel: DetailsViewModel,
    private val pluginScraperJob: AtomicReference<Job?>,
    private val hasHomeServerConnections: Boolean,
    private val hasIptvVodProviders: Boolean,
    private val requestId: Long,
    private val requestMediaType: MediaType,
    private val requestMediaId: Int
) : FlowCollector<ProgressiveStreamResult> {
    override suspend fun emit(value: ProgressiveStreamResult) {
        if (!viewModel.isCurrentRequest(requestId, requestMediaType, requestMediaId)) return
        val installedCount = viewModel.streamRepository.getInstalledAddons().first().count { isVodStreamingAddon(it) }
        val preservedSupplemental = viewModel._uiState.value.streams.filter { isSupplementalStream(it) }
        // On a duplicate identity the batch's stream wins because it is listed first.
        val frozenStreams = (value.streams + preservedSupplemental).distinctBy { providerScopedStreamIdentity(it) }
        val sorted = viewModel.sortPlayableStreamsFirst(frozenStreams)
        val appendToGridActive = viewModel.homeServerAppendJob?.isActive == true || viewModel.vodAppendJob?.isActive == true
        // Any non-empty list ends loading. An empty list keeps loading while the flow is not final
        // or a home-server, VOD append or plugin job is still active.
        val qualityLoading = if (sorted.isNotEmpty()) false else !value.isFinal || appendToGridActive || pluginScraperJob.get()?.isActive == true
        val torrentAddonTotal = value.totalAddons
        // totalAddons comes from the batch, while hasStreamProvider uses the separate installed
        // VOD addon count with the connection flags.
        viewModel._uiState.value = viewModel._uiState.value.copy(
            streams = sorted,
            streamsLoading = qualityLoading,
            loadedAddons = value.completedAddons,
            totalAddons = torrentAddonTotal,
            subtitles = value.subtitles,
            notices = value.notices,
            hasStreamProvider = hasAnyStreamProvider(
                installedVodAddonCount = installedCount,
                hasConnections = hasHomeServerConnections,
                hasIptvVodProviders = hasIptvVodProviders
            )
        )
        viewModel.prewarmVisibleStreams(sorted)
    }
}
