/*
 * Searches a Plex connection for up to 25 movies by title; any other server kind, or a blank
 * title, returns an empty list without querying.
 */
package com.zenvaria.tv.data.repository

import kotlinx.coroutines.CoroutineScope

internal class HomeServerRepositoryFindMovieMatchesPlexTitleResultsClosure2x1(
    private val connection: HomeServerConnection,
    private val title: String,
    private val repository: HomeServerRepository
) : suspend (CoroutineScope) -> List<HomeServerRepository.HomeServerItem> {
    /**
     * No try/catch wraps this query, so a failure from queryItems reaches the caller.
     */
    override suspend operator fun invoke(scope: CoroutineScope): List<HomeServerRepository.HomeServerItem> = if (connection.serverKind == HomeServerKind.PLEX && title.isNotBlank()) {
        repository.queryItems(connection, "Movie", mapOf("SearchTerm" to title, "Limit" to "25"))
    } else {
        emptyList()
    }
}
