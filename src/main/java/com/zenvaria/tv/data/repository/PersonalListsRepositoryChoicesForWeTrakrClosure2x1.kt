package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CoroutineScope

/**
 * WeTrakr part of the list choices: the user's unlocked lists, marked by the set of
 * list ids that already hold the item. Failed lookups count as no lists / no holders.
 */
internal class PersonalListsRepositoryChoicesForWeTrakrClosure2x1(
    private val repository: PersonalListsRepository,
    private val mediaType: MediaType,
    private val tmdbId: Int
) : suspend (CoroutineScope) -> List<PersonalListsRepository.Choice> {

    override suspend fun invoke(scope: CoroutineScope): List<PersonalListsRepository.Choice> {
        if (!repository.weTrakrLists.isConnected()) return emptyList()
        // A failed lookup yields no WeTrakr choices at all, and locked lists are never offered.
        val lists = runCatching { repository.weTrakrLists.ownLists() }.getOrDefault(emptyList())
            .filter { !it.locked }
        // Skips the membership call when no unlocked list remains.
        if (lists.isEmpty()) return emptyList()
        // Membership is fetched once for all lists; if it fails every list shows as not holding
        // the item.
        val holding = runCatching { repository.weTrakrLists.listsHolding(mediaType, tmdbId) }
            .getOrDefault(emptySet())
        return lists.map { list ->
            PersonalListsRepository.Choice(
                list = PersonalListsRepository.UserList(
                    provider = PersonalListsRepository.Provider.WETRAKR,
                    id = list.id.toString(),
                    title = list.name
                ),
                contains = list.id in holding
            )
        }
    }
}
