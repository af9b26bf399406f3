/*
 * Turns Trakt and MDBList list-search hits into CatalogDiscoveryResult entries with a web link,
 * likes, item count, title and list id, and skips hits that lack an owner or a slug.
 * searchCatalogLists hands its work to CatalogDiscoveryRepositorySearchCatalogListsClosure2 inside
 * a coroutine scope, and relevanceScore grades a result's title against the query. The MDBList
 * closure class at the end only forwards to searchMdbListLists.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import com.zenvaria.tv.data.api.TraktApi
import com.zenvaria.tv.data.model.CatalogDiscoveryResult
import com.zenvaria.tv.util.Constants
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.coroutineScope

/**
 * Finds public lists (Trakt and MDBList) that can be added as catalogs: the searches run side by
 * side and their results are merged, ranked by how well their names fit the query, then by likes
 * and item count.
 */
@Singleton
class CatalogDiscoveryRepository @Inject constructor(
    @ApplicationContext val context: Context,
    private val traktApi: TraktApi,
    private val mdbListRepository: MdbListRepository,
) {
    /** Searches Simkl's lists; no Simkl list search is in the app, so there is none. */
    val simklListsRepository: SimklListsRepository? = null

    /** At most 24 lists for [query] (trimmed; shorter than two characters finds nothing). */
    suspend fun searchCatalogLists(query: String): Result<List<CatalogDiscoveryResult>> =
        coroutineScope { CatalogDiscoveryRepositorySearchCatalogListsClosure2(query, this@CatalogDiscoveryRepository).invoke(this) }

    /** Public Trakt lists for [query]. */
    suspend fun searchTraktLists(query: String): List<CatalogDiscoveryResult> =
        traktApi.searchLists(Constants.TRAKT_CLIENT_ID, query, SEARCH_LIMIT).mapNotNull { hit ->
            val list = hit.list ?: return@mapNotNull null
            // The owner's slug is preferred over the plain username; a hit with neither is
            // dropped, because its link could not be built.
            val user = list.user?.ids?.slug ?: list.user?.username ?: return@mapNotNull null
            // Without a slug the numeric Trakt id stands in the link; a list with neither is
            // dropped.
            val slug = list.ids.slug ?: list.ids.trakt?.toString() ?: return@mapNotNull null
            // listId prefers the numeric Trakt id and falls back to the slug, so it is never null
            // for Trakt results.
            CatalogDiscoveryResult(
                sourceUrl = "https://trakt.tv/users/$user/lists/$slug",
                likes = list.likes,
                itemCount = list.itemCount,
                title = list.name.orEmpty(),
                listId = list.ids.trakt?.toString() ?: slug
            )
        }

    /** Public MDBList lists for [query], asked with the profile's MDBList credential. */
    suspend fun searchMdbListLists(query: String): List<CatalogDiscoveryResult> =
        mdbListRepository.searchLists(query).mapNotNull { list ->
            val user = list.userName ?: return@mapNotNull null
            val slug = list.slug ?: return@mapNotNull null
            // An id of 0 is taken as no id and gives a null listId, while the link still uses the
            // owner and the slug.
            CatalogDiscoveryResult(
                sourceUrl = "https://mdblist.com/lists/$user/$slug",
                likes = list.likes,
                itemCount = list.items,
                title = list.name.orEmpty(),
                listId = list.id.takeIf { it != 0L }?.toString()
            )
        }

    /**
     * How well [result]'s name fits [normalizedQuery]: 4 the same name, 3 a name that starts with
     * it, 2 one that contains it, 1 one that holds each of its words, else 0.
     */
    fun relevanceScore(normalizedQuery: String, result: CatalogDiscoveryResult): Int {
        // Both sides are lowercased with the root locale so the ranking does not shift with the
        // device language, and the title is also trimmed.
        val name = result.title.trim().lowercase(Locale.ROOT)
        val query = normalizedQuery.lowercase(Locale.ROOT)
        return when {
            name == query -> 4
            name.startsWith(query) -> 3
            name.contains(query) -> 2
            // For the query "top horror": "Top Horror" scores 4, "Top Horror 2024" 3, "Best Top
            // Horror" 2, "Horror of the Top" 1 and "Top Thrillers" 0.
            query.split(' ').filter { it.isNotBlank() }.all { name.contains(it) } -> 1
            else -> 0
        }
    }

    companion object {
        /**
         * Number of hits asked of Trakt per search.
         */
        private const val SEARCH_LIMIT = 30
    }
}

/** A search of Simkl's public lists. */
interface SimklListsRepository {
    suspend fun search(query: String): List<CatalogDiscoveryResult>
}

/** The MDBList search of [CatalogDiscoveryRepositorySearchCatalogListsClosure2x1]. */
internal class CatalogDiscoveryRepositorySearchCatalogListsMdblistClosure2x1x1x1(
    private val repository: CatalogDiscoveryRepository,
    private val normalizedQuery: String
) : suspend () -> List<CatalogDiscoveryResult> {
    override suspend fun invoke(): List<CatalogDiscoveryResult> = repository.searchMdbListLists(normalizedQuery)
}
