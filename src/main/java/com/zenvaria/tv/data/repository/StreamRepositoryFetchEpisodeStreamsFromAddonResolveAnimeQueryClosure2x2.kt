/*
 * Defers an anime episode lookup into a suspend function of a scope, so the mapper runs only when
 * the closure is invoked.
 */
package com.zenvaria.tv.data.repository

import kotlinx.coroutines.CoroutineScope

internal class StreamRepositoryFetchEpisodeStreamsFromAddonResolveAnimeQueryClosure2x2(
    private val repository: StreamRepository,
    private val tmdbId: Int?,
    private val tvdbId: Int?,
    private val title: String,
    private val imdbId: String?,
    private val season: Int,
    private val episode: Int
) : suspend (CoroutineScope) -> String? {

    override suspend fun invoke(scope: CoroutineScope): String? {
        // The captured ids, title, season and episode are forwarded as is, and a null result
        // passes straight back to the caller.
        return repository.animeMapper.resolveAnimeEpisodeQuery(
            tmdbId,
            tvdbId,
            title,
            imdbId,
            season,
            episode
        )
    }
}
