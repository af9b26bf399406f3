/*
 * Warms up playback streams in the background for the item on the details screen before the user
 * picks one. A movie request starts a concurrent side job and collects the progressive movie
 * stream flow. An episode request, with both season and episode set, starts a home-server source
 * prefetch alongside and collects the episode stream flow. Each emission is filtered,
 * deduplicated, sorted playable-first and passed to the view model for prewarming. Any other
 * request does nothing, and errors thrown here end the work silently.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.providerScopedStreamIdentity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DetailsViewModelPrefetchStreamsInBackgroundClosure(
    private val requestMediaType: MediaType,
    private val model: DetailsViewModel,
    private val imdbId: String?,
    private val season: Int?,
    private val episode: Int?,
    private val requestMediaId: Int
) : suspend (CoroutineScope) -> Unit {
    /**
     * Runs in the caller's coroutine scope, and suspends until the chosen stream flow completes or
     * throws.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            if (requestMediaType == MediaType.MOVIE) {
                // The launched child runs alongside the collection below, so an exception inside
                // it reaches the scope rather than this try.
                scope.launch(block = DetailsViewModelPrefetchStreamsInBackgroundClosure1x1x1(model, imdbId, requestMediaId))
                // The title falls back to an empty string, and the year is parsed from text, so
                // "2019" becomes 2019 and a non-numeric year becomes null.
                model.streamRepository.resolveMovieStreamsProgressive(
                            imdbId = imdbId,
                            title = model._uiState.value.item?.title ?: "",
                            year = model._uiState.value.item?.year?.toIntOrNull(),
                            nativeType = model.mediaRepository.addonNativeType(model.currentMediaId)
                        )
                            .collect { value ->
                                // Keep playable, non-magnet links, one per provider-scoped identity
                                val streams = value.streams.filter { !it.url.isNullOrBlank() && !(it.url ?: "").startsWith("magnet:", ignoreCase = true) }
                                    .distinctBy { stream -> providerScopedStreamIdentity(stream) }
                                // Called once per emission with that emission's whole filtered
                                // list, not only the streams that are new since the previous one.
                                model.prewarmVisibleStreams(model.sortPlayableStreamsFirst(streams))
                            }
            } else if (season != null && episode != null) {
                // Home-server sources for the same episode are resolved concurrently, with their
                // own five-second timeout.
                scope.launch { prefetchEpisodeHomeServerSources(model, imdbId, season, episode, requestMediaId) }
                // Null when the episode is missing from the loaded list or its air date is blank.
                val nextRelevantAirDate =
                    model._uiState.value.episodes
                        .firstOrNull { it.seasonNumber == season && it.episodeNumber == episode }
                        ?.airDate
                        ?.takeIf { it.isNotBlank() }
                model.streamRepository.resolveEpisodeStreamsProgressive(
                            imdbId = imdbId,
                            season = season,
                            episode = episode,
                            tmdbId = model.currentMediaId,
                            tvdbId = model._uiState.value.tvdbId,
                            genreIds = model._uiState.value.item?.genreIds ?: emptyList(),
                            originalLanguage = model._uiState.value.item?.originalLanguage,
                            showTitle = model._uiState.value.item?.title ?: "",
                            nextRelevantAirDate = nextRelevantAirDate,
                            nativeType = model.mediaRepository.addonNativeType(model.currentMediaId)
                        )
                            .collect { value ->
                                // Keep playable, non-magnet links, one per provider-scoped identity
                                val streams = value.streams.filter { !it.url.isNullOrBlank() && !(it.url ?: "").startsWith("magnet:", ignoreCase = true) }
                                    .distinctBy { stream -> providerScopedStreamIdentity(stream) }
                                model.prewarmVisibleStreams(model.sortPlayableStreamsFirst(streams))
                            }
            }
        } catch (_: Throwable) { }
    }
}
