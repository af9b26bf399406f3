package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CoroutineScope

/**
 * Intro/outro skip ranges. TV + season/episode only; looks up the IMDb id the skip
 * segments are keyed by (current id first, then the cached one, resolving the
 * external ids only on a miss) and fetches the skip intervals for the episode.
 */
internal class PlayerViewModelLoadMediaClosure5x9(
    private val mediaType: MediaType,
    private val seasonNumber: Int?,
    private val episodeNumber: Int?,
    private val viewModel: PlayerViewModel,
    private val mediaId: Int
) : suspend (CoroutineScope) -> Unit {
    /**
     * All failures inside, including a failed id lookup, are passed to
     * childFailed("skipIntervals") rather than thrown, so skip intervals never abort the media
     * load.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        runCatching {
            // Intro/outro skip segments are keyed by IMDb id, and only exist
            // for TV episodes. Reuse the imdb id already resolved for this
            // title, then the per-title cache, before resolving the external ids.
            if (mediaType != MediaType.TV || seasonNumber == null || episodeNumber == null) return@runCatching
            val cachedImdbId = viewModel.currentImdbId
                ?: viewModel.mediaRepository.getCachedImdbId(mediaType, mediaId)
            val imdbId = cachedImdbId
                ?: viewModel.resolveExternalIds(mediaType, mediaId).imdbId
            // A null or blank id ends the work here: nothing is stored on the view model, cached
            // or fetched.
            if (imdbId.isNullOrBlank()) return@runCatching
            // Stored so later lookups for this title skip the repository and the network.
            viewModel.currentImdbId = imdbId
            // The cache is written only when the id came from resolveExternalIds, so a hit from
            // either earlier source is not written back.
            if (cachedImdbId == null) viewModel.mediaRepository.cacheImdbId(mediaType, mediaId, imdbId)
            viewModel.fetchSkipIntervals(imdbId, seasonNumber, episodeNumber)
        }.onFailure(childFailed("skipIntervals"))
    }
}
