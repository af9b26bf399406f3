/*
 * Resolves stream sources for one episode across several home-server connections at once, as a
 * suspend function that takes the caller's coroutine scope. Each connection finds matching series,
 * then episodes, then stream sources. These are merged, and duplicates are dropped by addon,
 * source and url. A connection whose lookup throws contributes nothing, while cancellation always
 * propagates.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.StreamSource
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Looks up the episode on every connection in parallel and merges the stream sources,
 * dropping duplicates by addon, source and url.
 */
internal class HomeServerRepositoryResolveEpisodeSourcesClosure2x1x1(
    private val connections: List<HomeServerConnection>,
    private val repository: HomeServerRepository,
    private val imdbId: String?,
    private val title: String,
    private val tmdbId: Int?,
    private val tvdbId: Int?,
    private val season: Int,
    private val episode: Int
) : suspend (CoroutineScope) -> List<StreamSource> {

    /**
     * Starts one async job per connection in the given scope. Results are flattened in connection
     * order, so distinctBy keeps the first connection's copy of a duplicate.
     */
    override suspend fun invoke(scope: CoroutineScope): List<StreamSource> =
        connections
            .map { connection ->
                scope.async {
                    try {
                        val seriesMatches = repository.findSeriesMatches(connection, imdbId, title, null, tmdbId, tvdbId)
                        val episodes = coroutineScope {
                            seriesMatches
                                .map { series ->
                                    async {
                                        // Only this series' lookup is lost on failure, so the
                                        // other series matches still contribute episodes.
                                        try {
                                            repository.findEpisodes(connection, series.id, season, episode)
                                        } catch (error: Exception) {
                                            // Rethrowing cancellation lets a cancelled parent stop
                                            // instead of quietly returning an empty list.
                                            if (error is CancellationException) throw error
                                            emptyList()
                                        }
                                    }
                                }
                                .awaitAll()
                                .flatten()
                                .distinctBy { it.id }
                        }
                        // Used when no series matched or none had the episode. If this search
                        // throws, the outer catch gives this connection an empty list.
                        val effectiveEpisodes = episodes.ifEmpty {
                            listOf(repository.findEpisodeBySearch(connection, title, season, episode, imdbId, tmdbId, tvdbId))
                        }
                        // This step has no per-item catch, so one failing buildStreamSources call
                        // empties the whole connection's result.
                        coroutineScope {
                            effectiveEpisodes
                                .map { item -> async { repository.buildStreamSources(connection, item) } }
                                .awaitAll()
                                .flatten()
                        }
                    } catch (error: Exception) {
                        if (error is CancellationException) throw error
                        emptyList()
                    }
                }
            }
            .awaitAll()
            .flatten()
            .distinctBy { "${it.addonId}|${it.source}|${it.url}" }
}
