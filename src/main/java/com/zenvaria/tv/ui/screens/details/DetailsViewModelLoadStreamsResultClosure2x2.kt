/*
 * Folds each progressive stream batch for one details request into the view model's UI state.
 * Stale emissions are dropped; otherwise the batch is merged with supplemental streams already
 * shown, deduplicated per provider, sorted playable-first, written to state and prewarmed. Loading
 * stays on only while the list is empty and the flow, an append job or the plugin scraper job may
 * still add streams.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.ProgressiveStreamResult
import com.zenvaria.tv.data.repository.providerScopedStreamIdentity
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

internal class DetailsViewModelLoadStreamsResultClosure2x2(
    private val viewModel: DetailsViewModel,
    private val requestId: Long,
    private val pluginScraperJob: AtomicReference<Job?>,
    private val hasHomeServerConnections: Boolean,
    private val hasIptvVodProviders: Boolean,
    private val requestMediaId: Int,
    private val requestMediaType: MediaType
) : FlowCollector<ProgressiveStreamResult> {
    override suspend fun emit(value: ProgressiveStreamResult) {
        // Returns before any read or state write once the request id, media type or media id no
        // longer match the current request, so a late batch cannot overwrite newer state.
        if (!viewModel.isCurrentRequest(requestId, requestMediaType, requestMediaId)) return
        val installedList = viewModel.streamRepository.getInstalledAddons().first()
        val installedVodAddonCount = installedList.count { isVodStreamingAddon(it) }
        val preservedSupplemental = viewModel._uiState.value.streams.filter { isSupplementalStream(it) }
        // Supplemental streams come after the batch, so when two share a provider-scoped identity,
        // distinctBy keeps the batch's copy.
        val frozenStreams = (value.streams + preservedSupplemental)
            .distinctBy { providerScopedStreamIdentity(it) }
        val sorted = viewModel.sortPlayableStreamsFirst(frozenStreams)

        val appendToGridActive = viewModel.homeServerAppendJob?.isActive == true ||
            viewModel.vodAppendJob?.isActive == true
        val pluginStillRunning = pluginScraperJob.get()?.isActive == true
        val installedTorrentAddonCount = value.totalAddons

        viewModel._uiState.value = viewModel._uiState.value.copy(
            streams = sorted,
            streamsLoading = sorted.isEmpty() && (!value.isFinal || appendToGridActive || pluginStillRunning),
            loadedAddons = value.completedAddons,
            totalAddons = installedTorrentAddonCount,
            subtitles = value.subtitles,
            notices = value.notices,
            hasStreamProvider = hasAnyStreamProvider(
                installedVodAddonCount = installedVodAddonCount,
                hasConnections = hasHomeServerConnections,
                hasIptvVodProviders = hasIptvVodProviders
            )
        )
        viewModel.prewarmVisibleStreams(sorted)
        if (value.isFinal) {
            sorted.size
        }
    }
}
