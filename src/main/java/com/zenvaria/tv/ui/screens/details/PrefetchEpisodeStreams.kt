/*
 * Asks the stream repository for home-server sources of one episode, allowing five seconds. The
 * show title falls back to an empty string, requestMediaId is passed as the TMDB id, and the
 * result is not returned.
 */
package com.zenvaria.tv.ui.screens.details

internal suspend fun prefetchEpisodeHomeServerSources(
    model: DetailsViewModel,
    imdbId: String?,
    season: Int,
    episode: Int,
    requestMediaId: Int
) {
        model.streamRepository.resolveEpisodeHomeServerSources(
            imdbId = imdbId,
            season = season,
            episode = episode,
            showTitle = model._uiState.value.item?.title ?: "",
            showTmdbId = requestMediaId,
            showTvdbId = model._uiState.value.tvdbId,
            timeoutMs = 5_000L
        )
}
