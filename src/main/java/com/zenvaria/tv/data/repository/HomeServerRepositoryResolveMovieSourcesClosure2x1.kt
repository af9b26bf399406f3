/*
 * Gathers a movie's stream sources from every connected home server in parallel. Each connection
 * is searched with repository.findMovieMatches, and each match is expanded by
 * repository.buildStreamSources, also in parallel. The per-server lists are merged in connection
 * order and then deduplicated.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.StreamSource
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal class HomeServerRepositoryResolveMovieSourcesClosure2x1(
    private val connections: List<HomeServerConnection>,
    private val repository: HomeServerRepository,
    private val imdbId: String?,
    private val title: String,
    private val year: Int?,
    private val tmdbId: Int?
) : suspend () -> List<StreamSource> {

    override suspend fun invoke(): List<StreamSource> = coroutineScope {
        // awaitAll keeps connection order, so distinctBy on addonId|source|url keeps the first
        // copy; a URL returned by servers A then B stays only at A's position.
        connections.map { connection ->
            async {
                try {
                    val items = repository.findMovieMatches(
                        connection = connection,
                        imdbId = imdbId,
                        title = title,
                        year = year,
                        tmdbId = tmdbId
                    )
                    // A failing item job makes this inner scope rethrow into the try, which drops
                    // all of this server's sources.
                    coroutineScope {
                        items.map { item ->
                            async { repository.buildStreamSources(connection, item) }
                        }.awaitAll().flatten()
                    }
                } catch (e: Exception) {
                    // A failing server yields no sources, but cancellation still propagates.
                    if (e is CancellationException) throw e
                    emptyList()
                }
            }
        }
            .awaitAll()
            .flatten()
            .distinctBy { "${it.addonId}|${it.source}|${it.url}" }
    }
}
