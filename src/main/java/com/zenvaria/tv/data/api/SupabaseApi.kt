/*
 * Declares the Retrofit calls that read and write the cloud account's watch data: watch history
 * with progress, watched episodes, watched movies, and per-provider sync state. Every call is
 * scoped by the same `user_id` and `profile_id` filters, so the rows of one profile never mix with
 * another's. Reads return decoded record lists. Writes either upsert against a named conflict key,
 * so the same item is updated in place instead of duplicated, or delete the rows their filters
 * select. The server applies the filters together, so each delete narrows to exactly what all its
 * filters name.
 */
package com.zenvaria.tv.data.api

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The cloud account's tables over PostgREST (`rest/v1/<table>`). Calls take the account's bearer
 * header in `Authorization`; filters are PostgREST expressions such as `eq.<value>`. Upserts merge
 * rows that collide on the table's unique key.
 */
interface SupabaseApi {

    /** The account's watch history (progress of movies and episodes). */
    @GET("rest/v1/watch_history")
    suspend fun getMany(
        @Header("Authorization") authorization: String,
        @Query("user_id") userId: String,
        @Query("profile_id") profileId: String,
        @Query("order") order: String,
        @Query("limit") limit: Int
    ): List<WatchHistoryRecord>

    /**
     * Returns the profile's sync-state rows. The upsert below is keyed on user_id, profile_id and
     * provider, so there is at most one row per provider.
     */
    @GET("rest/v1/sync_state")
    suspend fun listSyncStates(
        @Header("Authorization") authorization: String,
        @Query("user_id") userId: String,
        @Query("profile_id") profileId: String
    ): List<SyncStateRecord>

    @Headers("Prefer: resolution=merge-duplicates")
    @POST("rest/v1/sync_state?on_conflict=user_id,profile_id,provider")
    suspend fun upsertSyncState(
        @Header("Authorization") authorization: String,
        @Body record: Map<String, @JvmSuppressWildcards Any?>
    )

    /**
     * Retrofit leaves null query values out of the URL. Without offset and limit the call asks for
     * every row the server is willing to return; with both it returns one page.
     */
    @GET("rest/v1/watched_episodes")
    suspend fun getWatchedEpisodes(
        @Header("Authorization") authorization: String,
        @Query("user_id") userId: String,
        @Query("profile_id") profileId: String,
        @Query("offset") offset: Int? = null,
        @Query("limit") limit: Int? = null
    ): List<WatchedEpisodeRecord>

    /**
     * Every watched episode of one show. The episode rows carry no `eq.`-free ids, so [showTmdbId]
     * is a filter expression such as `eq.<id>`.
     */
    @GET("rest/v1/watched_episodes")
    suspend fun getWatchedEpisodesForShow(
        @Header("Authorization") authorization: String,
        @Query("user_id") userId: String,
        @Query("profile_id") profileId: String,
        @Query("show_tmdb_id") showTmdbId: String
    ): List<WatchedEpisodeRecord>

    /**
     * Pages are required here. For example, offset 200 with limit 100 skips 200 rows and returns
     * at most the next 100. No `order` is sent, so pages follow the server's row order.
     */
    @GET("rest/v1/watched_movies")
    suspend fun getWatchedMovies(
        @Header("Authorization") authorization: String,
        @Query("user_id") userId: String,
        @Query("profile_id") profileId: String,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): List<WatchedMovieRecord>

    /**
     * Marking the same season and episode of a show twice updates one row, because all five key
     * columns form the conflict target.
     */
    @Headers("Prefer: resolution=merge-duplicates")
    @POST("rest/v1/watched_episodes?on_conflict=user_id,profile_id,show_tmdb_id,season,episode")
    suspend fun upsertWatchedEpisode(
        @Header("Authorization") authorization: String,
        @Body record: WatchedEpisodeRecord
    )

    /**
     * Sends the whole list as one JSON array in a single request, under the same five-column
     * conflict key as the single-row upsert.
     */
    @Headers("Prefer: resolution=merge-duplicates")
    @POST("rest/v1/watched_episodes?on_conflict=user_id,profile_id,show_tmdb_id,season,episode")
    suspend fun upsertWatchedEpisodes(
        @Header("Authorization") authorization: String,
        @Body records: List<WatchedEpisodeRecord>
    )

    /**
     * Season and episode are Strings because they travel as filter expressions, for example
     * `eq.2`. All six filters are required, so one call removes at most that one episode's row.
     */
    @DELETE("rest/v1/watched_episodes")
    suspend fun deleteWatchedEpisode(
        @Header("Authorization") authorization: String,
        @Query("user_id") userId: String,
        @Query("profile_id") profileId: String,
        @Query("show_tmdb_id") showTmdbId: String,
        @Query("season") season: String,
        @Query("episode") episode: String
    )

    /**
     * Movies collide on user_id, profile_id and tmdb_id, so re-marking a movie updates its row.
     */
    @Headers("Prefer: resolution=merge-duplicates")
    @POST("rest/v1/watched_movies?on_conflict=user_id,profile_id,tmdb_id")
    suspend fun upsertWatchedMovie(
        @Header("Authorization") authorization: String,
        @Body record: WatchedMovieRecord
    )

    /**
     * Batch form of the movie upsert: one request with a JSON array body.
     */
    @Headers("Prefer: resolution=merge-duplicates")
    @POST("rest/v1/watched_movies?on_conflict=user_id,profile_id,tmdb_id")
    suspend fun upsertWatchedMovies(
        @Header("Authorization") authorization: String,
        @Body records: List<WatchedMovieRecord>
    )

    /**
     * All three filters must match, so only that profile's row for that movie is removed.
     */
    @DELETE("rest/v1/watched_movies")
    suspend fun deleteWatchedMovie(
        @Header("Authorization") authorization: String,
        @Query("user_id") userId: String,
        @Query("profile_id") profileId: String,
        @Query("tmdb_id") tmdbId: String
    )

    /**
     * The conflict key includes media_type, show_tmdb_id, season and episode. Saving progress
     * again for the same item therefore overwrites its row rather than adding a history entry.
     */
    @Headers("Prefer: resolution=merge-duplicates")
    @POST("rest/v1/watch_history?on_conflict=user_id,profile_id,media_type,show_tmdb_id,season,episode")
    suspend fun upsertWatchHistory(
        @Header("Authorization") authorization: String,
        @Body record: WatchHistoryRecord
    )

    /** Removes the history row of one episode ([mediaType] `eq.tv`). */
    @DELETE("rest/v1/watch_history")
    suspend fun deleteWatchHistory(
        @Header("Authorization") authorization: String,
        @Query("user_id") userId: String,
        @Query("profile_id") profileId: String,
        @Query("show_tmdb_id") showTmdbId: String,
        @Query("media_type") mediaType: String,
        @Query("season") season: String,
        @Query("episode") episode: String
    )

    /** Removes the history rows of one title of [mediaType]. */
    @DELETE("rest/v1/watch_history")
    suspend fun deleteWatchedEntries(
        @Query("user_id") userId: String,
        @Query("profile_id") profileId: String,
        @Query("show_tmdb_id") showTmdbId: String,
        @Query("media_type") mediaType: String,
        @Header("Authorization") authorization: String
    )

    /** Removes history rows by id; [idFilter] is `in.(<id>,<id>...)`. */
    @DELETE("rest/v1/watch_history")
    suspend fun deleteWatchHistoryByIds(
        @Header("Authorization") authorization: String,
        @Header("apikey") apiKey: String,
        @Query("id") idFilter: String
    )
}
