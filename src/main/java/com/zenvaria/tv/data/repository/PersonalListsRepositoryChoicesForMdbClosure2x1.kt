/*
 * Builds the MDBList choices for one item as a suspend function that takes the caller's
 * CoroutineScope. After a connection check it fetches the user's lists, starts one async key
 * lookup per list in that scope and awaits them all. Results keep the order of getUserLists.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * MDBList part of the list choices: one [PersonalListsRepository.Choice] per MDBList user list,
 * each list's item keys fetched in parallel to see whether it holds the item.
 */
internal class PersonalListsRepositoryChoicesForMdbClosure2x1(
    private val repository: PersonalListsRepository,
    private val mediaType: MediaType,
    private val tmdbId: Int
) : suspend (CoroutineScope) -> List<PersonalListsRepository.Choice> {

    override suspend fun invoke(scope: CoroutineScope): List<PersonalListsRepository.Choice> {
        // Without a connection, no list requests are made and no MDBList choices appear.
        if (!repository.mdbListRepository.isConnected()) return emptyList()
        return repository.mdbListRepository.getUserLists()
            .map { list ->
                scope.async {
                    // Membership is an exact string match: a type named SHOW with id 1399 must
                    // appear in the set as "SHOW:1399".
                    val keys = repository.mdbListRepository.listItemKeys(list.id)
                    PersonalListsRepository.Choice(
                        list = PersonalListsRepository.UserList(
                            provider = PersonalListsRepository.Provider.MDBLIST,
                            id = list.id.toString(),
                            title = list.name ?: list.slug ?: "MDBList"
                        ),
                        contains = keys.contains("${mediaType.name}:$tmdbId")
                    )
                }
            }
            .awaitAll()
    }
}
