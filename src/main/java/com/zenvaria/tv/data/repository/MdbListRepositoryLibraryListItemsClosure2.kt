/*
 * Loads every item of one MDBList list as MediaItems, paging through the list endpoint with the
 * auth resolved for the current profile. On a 401, each page request either marks an API key as
 * rejected or retries once with a refreshed OAuth token. Pages are flattened into JSON elements,
 * then mapped to MediaItems keyed by TMDB id, with duplicates dropped.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.MdbListRepository.MdbListAuth
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import retrofit2.HttpException

internal class MdbListRepositoryLibraryListItemsClosure2(
    private val listId: Long,
    private val repository: MdbListRepository
) : suspend (CoroutineScope) -> List<MediaItem> {

    override suspend fun invoke(scope: CoroutineScope): List<MediaItem> {
        // The lambda turns a page number into that page's elements, and yields null when the API
        // returns no body.
        val chunks = fetchAllPages(1000, 50) { page ->
            val profileId = repository.profileManager.getProfileIdSync()
            // Auth is resolved again for every page, so a refresh made during one page also
            // applies to later pages.
            val auth = repository.resolveAuth(profileId, forceRefresh = false) ?: throw repository.unavailable(profileId)
            try {
                when (auth) {
                    is MdbListAuth.OAuth -> repository.api.getListItems(listId, "Bearer ${auth.accessToken}", null, 1000, page)
                    is MdbListAuth.ApiKey -> repository.api.getListItems(listId, null, auth.apiKey, 1000, page)
                }
            } catch (error: HttpException) {
                // Only a 401 gets recovery; any other HTTP error propagates unchanged.
                if (error.code() != 401) throw error
                when (auth) {
                    is MdbListAuth.ApiKey -> throw if (repository.markRejected(profileId, auth)) MdbListAuthUnavailable(true) else error
                    is MdbListAuth.OAuth -> {
                        // Retry once with a refreshed OAuth token before giving up
                        val refreshed = repository.resolveAuth(profileId, forceRefresh = true, rejectedToken = auth.accessToken)
                            // A null or non-OAuth result from the forced refresh ends the request
                            // as unavailable.
                            as? MdbListAuth.OAuth
                            ?: throw repository.unavailable(profileId)
                        try {
                            repository.api.getListItems(listId, "Bearer ${refreshed.accessToken}", null, 1000, page)
                        } catch (refreshError: HttpException) {
                            if (refreshError.code() != 401) throw refreshError
                            // A second 401 becomes MdbListAuthUnavailable only when markRejected
                            // returns true; otherwise the HTTP error is rethrown.
                            if (repository.markRejected(profileId, refreshed)) throw MdbListAuthUnavailable(true)
                            throw refreshError
                        }
                    }
                }
            }?.let { item ->
                when {
                    item.isJsonArray -> item.asJsonArray.toList()
                    // Arrays under items, movies and shows are concatenated in that order, and a
                    // missing key adds nothing.
                    item.isJsonObject -> listOf("items", "movies", "shows").flatMap { key ->
                        item.asJsonObject.getAsJsonArray(key)?.toList().orEmpty()
                    }
                    else -> emptyList()
                }
            }
        } ?: error("MDBList list $listId could not be read")

        // The order index counts every element, including skipped ones, so elements [object,
        // string, object] get listOrder 0 and 2.
        val libraryItems = chunks.mapIndexedNotNull { order, element ->
            val obj = element.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapIndexedNotNull null
            val ids = obj.getAsJsonObject("ids")
            // ids.tmdb wins over tmdb_id, and a non-numeric value drops the item.
            val tmdbId = ids?.get("tmdb")?.takeIf { it.isJsonPrimitive }?.asString?.toIntOrNull()
                ?: obj.jsonText("tmdb_id")?.toIntOrNull()
                ?: return@mapIndexedNotNull null
            // Any mediatype other than exactly "movie", including a missing one, becomes TV.
            MediaItem(
                id = tmdbId,
                title = obj.jsonText("title").orEmpty(),
                year = obj.jsonText("release_year").orEmpty(),
                mediaType = if (obj.jsonText("mediatype") == "movie") MediaType.MOVIE else MediaType.TV,
                listOrder = order
            )
        }
        // The first occurrence of each type and id pair is kept, so the earliest listOrder
        // survives.
        return libraryItems
            .distinctBy { it.mediaType to it.id }
    }
}

/**
 * Returns null for a missing key, a JSON null, an object or an array; numbers come back as text.
 */
private fun JsonObject.jsonText(key: String): String? =
    get(key)?.takeIf { it.isJsonPrimitive }?.asString
