/*
 * After waiting dwellMs, starts a background stream prefetch only if the view model still shows
 * the scheduled media and still has this imdbId pending, clearing the pending id and dwell job
 * first.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.network.NetworkType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class DetailsViewModelScheduleStreamPrefetchClosure(
    private val dwellMs: Long,
    private val viewModel: DetailsViewModel,
    private val scheduledMediaId: Int,
    private val scheduledMediaType: MediaType,
    private val imdbId: String,
    private val isTv: Boolean,
    private val season: Int?,
    private val episode: Int?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(dwellMs)
        if (viewModel.currentMediaId != scheduledMediaId || viewModel.currentMediaType != scheduledMediaType) return
        // A pending id that was changed or cleared during the delay cancels this run.
        if (viewModel.pendingPrefetchImdbId != imdbId) return
        // Outside TV, skip the prefetch on cellular or without a network.
        if (!isTv) {
            // A failure reading the network type leaves net null, which passes both checks, so the
            // prefetch still runs.
            val net = runCatching { viewModel.networkMonitor.getNetworkType() }.getOrNull()
            if (net == NetworkType.CELLULAR || net == NetworkType.NONE) return
        }
        viewModel.pendingPrefetchImdbId = null
        viewModel.prefetchDwellJob = null
        viewModel.prefetchStreamsInBackground(imdbId, season, episode)
    }
}
