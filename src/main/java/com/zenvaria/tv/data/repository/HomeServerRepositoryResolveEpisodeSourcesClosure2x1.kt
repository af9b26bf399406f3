/*
 * Wraps the episode lookup as a suspend function value; invoking it runs a
 * HomeServerRepositoryResolveEpisodeSourcesClosure2x1x1 built from the same captured values inside
 * a coroutineScope.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.StreamSource
import kotlinx.coroutines.coroutineScope

internal class HomeServerRepositoryResolveEpisodeSourcesClosure2x1(
    private val connections: List<HomeServerConnection>,
    private val repository: HomeServerRepository,
    private val imdbId: String?,
    private val title: String,
    private val tmdbId: Int?,
    private val tvdbId: Int?,
    private val season: Int,
    private val episode: Int
) : suspend () -> List<StreamSource> {

    /**
     * The call returns only after every child coroutine started by the block has finished.
     */
    override suspend fun invoke(): List<StreamSource> = coroutineScope(
        HomeServerRepositoryResolveEpisodeSourcesClosure2x1x1(
            connections,
            repository,
            imdbId,
            title,
            tmdbId,
            tvdbId,
            season,
            episode
        )
    )
}
