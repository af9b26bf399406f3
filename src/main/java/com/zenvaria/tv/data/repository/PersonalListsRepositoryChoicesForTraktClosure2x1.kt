/*
 * Builds the Trakt choices for one item as a suspend function that takes the caller's
 * CoroutineScope. Once authenticated, it loads each personal list's items in its own async job in
 * that scope and awaits them all. Results keep the lists' order, and any failed fetch makes
 * awaitAll throw.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.first

/**
 * Trakt part of the list choices: one [PersonalListsRepository.Choice] per personal list,
 * each list's items fetched in parallel and matched on media type and TMDB id.
 */
internal class PersonalListsRepositoryChoicesForTraktClosure2x1(
    private val repository: PersonalListsRepository,
    private val mediaType: MediaType,
    private val tmdbId: Int
) : suspend (CoroutineScope) -> List<PersonalListsRepository.Choice> {

    override suspend fun invoke(scope: CoroutineScope): List<PersonalListsRepository.Choice> {
        // Only the first emitted authentication state is read, and when it is false no list
        // requests are made.
        if (!repository.traktRepository.isAuthenticated().first()) return emptyList()
        return repository.traktRepository.getPersonalLists()
            .map { list ->
                scope.async {
                    // Every item of each list is loaded and then scanned, so the cost grows with
                    // list size.
                    val membership = repository.traktRepository.getPersonalListItems(list.id)
                    PersonalListsRepository.Choice(
                        list = PersonalListsRepository.UserList(
                            provider = PersonalListsRepository.Provider.TRAKT,
                            id = list.id,
                            title = list.title
                        ),
                        contains = membership.any { it.mediaType == mediaType && it.id == tmdbId }
                    )
                }
            }
            .awaitAll()
    }
}
