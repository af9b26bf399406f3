/*
 * Gathers a user's personal lists from Trakt, MDBList and WeTrakr into one repository, so callers
 * can see which lists hold a title and add or remove it. choicesFor asks all three providers at
 * once and joins their answers. setMembership sends a change to the provider named by the list
 * and, on success, publishes that list on changes. The library methods return nothing when their
 * provider isn't connected.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.sync.MdbListConnection
import com.zenvaria.tv.data.repository.wetrakr.WeTrakrLists
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first

@Singleton
class PersonalListsRepository @Inject constructor(
    internal val traktRepository: TraktRepository,
    internal val mdbListRepository: MdbListRepository,
    internal val weTrakrLists: WeTrakrLists
) {

    enum class Provider(val label: String) {
        TRAKT("Trakt"),
        MDBLIST("MDBList"),
        WETRAKR("WeTrakr")
    }

    data class UserList(
        val provider: Provider,
        /** Provider-specific ID. */
        val id: String,
        val title: String
    ) {
        /**
         * Built from the enum name, not the label, so a Trakt list with id 42 gets the key
         * TRAKT:42.
         */
        val key: String get() = "${provider.name}:$id"
    }

    data class Choice(
        val list: UserList,
        val contains: Boolean
    )

    /** Lists whose membership just changed. */
    private val _changes = MutableSharedFlow<UserList>(extraBufferCapacity = 8)
    /**
     * There is no replay and a buffer of 8, so tryEmit in setMembership does not suspend, and a
     * collector that subscribes late misses earlier changes.
     */
    val changes: SharedFlow<UserList> = _changes.asSharedFlow()

    val mdbListConnection: Flow<MdbListConnection> get() = mdbListRepository.getConnection()

    /**
     * Short-circuits in order, so MDBList and WeTrakr are checked only when Trakt's first
     * authentication value is false.
     */
    suspend fun hasProvider(): Boolean = traktRepository.isAuthenticated().first() ||
        mdbListRepository.isConnected() ||
        weTrakrLists.isConnected()

    /** Queries Trakt, MDBList and WeTrakr in parallel and concatenates their choices. */
    suspend fun choicesFor(mediaType: MediaType, tmdbId: Int): List<Choice> = coroutineScope {
        val trakt = async(block = PersonalListsRepositoryChoicesForTraktClosure2x1(this@PersonalListsRepository, mediaType, tmdbId))
        val mdb = async(block = PersonalListsRepositoryChoicesForMdbClosure2x1(this@PersonalListsRepository, mediaType, tmdbId))
        val wetrakr = async(block = PersonalListsRepositoryChoicesForWeTrakrClosure2x1(this@PersonalListsRepository, mediaType, tmdbId))
        /**
         * Results stay grouped as Trakt, then MDBList, then WeTrakr; if any block throws,
         * coroutineScope cancels the others and rethrows.
         */
        trakt.await() + mdb.await() + wetrakr.await()
    }

    suspend fun setMembership(
        list: UserList,
        mediaType: MediaType,
        tmdbId: Int,
        add: Boolean
    ): Boolean {
        val success = when (list.provider) {
            Provider.TRAKT ->
                traktRepository.modifyPersonalList(list.id, mediaType, tmdbId, add)
            // MDBList and WeTrakr ids must parse as Long; an id like "abc" gives false without
            // calling the provider.
            Provider.MDBLIST ->
                list.id.toLongOrNull()?.let {
                    mdbListRepository.modifyList(it, mediaType, tmdbId, add)
                } ?: false
            Provider.WETRAKR ->
                list.id.toLongOrNull()?.let {
                    // Only WeTrakr failures are caught and turned into false; Trakt and MDBList
                    // exceptions reach the caller.
                    runCatching { weTrakrLists.setMembership(it, mediaType, tmdbId, add) }.getOrDefault(false)
                } ?: false
        }
        // A failed attempt emits no change and leaves freshness untouched.
        if (success) {
            bumpListFreshness()
            _changes.tryEmit(list)
        }
        return success
    }

    /** An MDBList list entry for the library. */
    data class MdbListLibraryList(
        val id: Long,
        val title: String,
        val path: String?
    )

    suspend fun mdbListLibraryLists(): List<MdbListLibraryList> {
        if (!mdbListRepository.isConnected()) return emptyList()
        /**
         * The title falls back from name to slug to the literal "MDBList"; path is set only when
         * both userName and slug exist, as in "user/top-films".
         */
        return mdbListRepository.libraryUserLists(true).map { list ->
            MdbListLibraryList(
                id = list.id,
                title = list.name ?: list.slug ?: "MDBList",
                path = if (list.userName != null && list.slug != null) "${list.userName}/${list.slug}" else null
            )
        }
    }

    suspend fun mdbListItems(listId: Long): List<MediaItem> =
        mdbListRepository.libraryListItems(listId)

    /** Own unlocked WeTrakr lists. */
    suspend fun weTrakrLibraryLists(): List<WeTrakrLists.UserList> {
        if (!weTrakrLists.isConnected()) return emptyList()
        // Locked lists are dropped even though they are the user's own.
        return weTrakrLists.ownLists().filter { !it.locked }
    }

    suspend fun weTrakrListItems(listId: Long): List<MediaItem> =
        weTrakrLists.listItems(listId)
}
