package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CoroutineScope

/**
 * Walks every season except the one already loaded and seeds the
 * repository episodes cache. Seasons are skipped while the request is no
 * longer current or when they are already cached. Swallows per-season
 * failures so one bad fetch doesn't abort the rest of the warm-up.
 */
internal class DetailsViewModelLoadDetailsClosure1x3(
    private val tmdbSeasons: Int,
    private val seasonToLoad: Int,
    private val viewModel: DetailsViewModel,
    private val mediaId: Int,
    private val requestMediaId: Int,
    private val requestMediaType: MediaType
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        for (s in 1..tmdbSeasons) {
            if (s == seasonToLoad) continue
            // Uses continue rather than break, so a stale request still walks the remaining
            // seasons, only skipping the fetches.
            if (!viewModel.isCurrentRequest(requestMediaId, requestMediaType)) continue
            // The cache check avoids refetching seasons that the UI or an earlier pass already
            // loaded.
            if (viewModel.mediaRepository.peekCachedSeasonEpisodes(mediaId, s) != null) continue
            // The result is discarded; the call is made only for the caching it does.
            runCatching {
                viewModel.mediaRepository.getSeasonEpisodes(mediaId, s)
            }
        }
    }
}
