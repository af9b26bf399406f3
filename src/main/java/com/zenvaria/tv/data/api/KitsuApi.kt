/*
 * Declares the Retrofit calls to Kitsu's JSON:API that turn an external series id into Kitsu
 * anime, search anime by title, fetch one anime and walk its relationships. The mapping and
 * relationship calls sideload the linked resources through `include`, so the anime arrives in the
 * same answer. The response wrappers keep `data` nullable, and callers must handle it being
 * absent.
 */
package com.zenvaria.tv.data.api

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Kitsu's JSON:API endpoints used to map TMDB/TVDB titles and episodes to Kitsu ids.
 */
interface KitsuApi {
    /** External-site mappings (e.g. "thetvdb/series") with the mapped anime sideloaded. */
    @GET("mappings")
    suspend fun getMappings(
        @Query("filter[externalSite]") externalSite: String,
        @Query("filter[externalId]") externalId: String,
        @Query("include") include: String = "item"
    ): KitsuMappingResponse

    /** Title search over anime. */
    @GET("anime")
    suspend fun searchAnime(
        @Query("filter[text]") text: String,
        @Query("page[limit]") limit: Int = 5
    ): KitsuAnimeListResponse

    /**
     * Fetches one anime by its Kitsu id; a null `data` in the answer means the resource came back
     * empty.
     */
    @GET("anime/{id}")
    suspend fun getAnime(@Path("id") id: Int): KitsuAnimeResponse

    /** Relationships (sequel, prequel ...) of one anime with their destinations sideloaded. */
    @GET("anime/{id}/media-relationships")
    suspend fun getMediaRelationships(
        @Path("id") id: Int,
        @Query("include") include: String = "destination"
    ): KitsuMediaRelationshipsResponse

    /**
     * Root that every relative path above resolves against.
     */
    companion object {
        const val BASE_URL = "https://kitsu.io/api/edge/"
    }
}

/** A page of anime resources; null data counts as empty. */
data class KitsuAnimeListResponse(
    val data: List<KitsuIncludedAnime>?
)

/** A single anime resource. */
data class KitsuAnimeResponse(
    val data: KitsuIncludedAnime?
)
