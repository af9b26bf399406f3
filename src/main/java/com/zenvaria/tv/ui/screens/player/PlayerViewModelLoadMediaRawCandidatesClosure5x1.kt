package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.StreamProviderItem
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.data.repository.toStreamSource
import kotlinx.coroutines.CoroutineScope

/** Runs a single provider's scraper and collects its results into [pluginStreams]. */
internal class PlayerViewModelLoadMediaRawCandidatesClosure5x1(
    private val viewModel: PlayerViewModel,
    private val mediaId: Int,
    private val mediaType: MediaType,
    private val seasonNumber: Int?,
    private val episodeNumber: Int?,
    private val providerItem: StreamProviderItem,
    private val pluginStreams: MutableList<StreamSource>
) : suspend (CoroutineScope) -> Unit {
    /**
     * Several of these may run at once against the same pluginStreams list; each call appends only
     * its own provider's results.
     */
    override suspend fun invoke(scope: CoroutineScope) {
            // A single-scraper failure is a "no streams from that source" case,
            // not a fatal error for the whole stream load. Swallow it here, but
            // let CancellationException propagate.
            try {
                viewModel.pluginManager.executeScrapersStreaming(
                    tmdbId = mediaId.toString(),
                    mediaType = if (mediaType == MediaType.MOVIE) "movie" else "tv",
                    season = seasonNumber,
                    episode = episodeNumber,
                    enabledPlugins = setOf(providerItem.id)
                ).collect { value ->
                    value.second?.let { pluginStreams.addAll(it.map { result -> result.toStreamSource() }) }
                }
            } catch (e: Exception) {
                // Rethrowing cancellation keeps the coroutine cancellable; every other exception
                // counts as no further streams from this provider.
                if (e is kotlinx.coroutines.CancellationException) throw e
                // Intentional: leave pluginStreams with whatever was
                // collected before the failure and continue.
            }
    }
}
