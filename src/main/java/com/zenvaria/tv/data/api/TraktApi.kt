/*
 * Declares the Retrofit calls on Trakt: OAuth (device-code sign-in and token refresh), reads and
 * writes of the account's watched state, history and playback, and its watchlist, lists, hidden
 * items and public comments. Sign-in runs in order: [getDeviceCode] first, then [pollDeviceToken]
 * repeatedly until it returns a token. That token, sent as the bearer header, authorizes the
 * account calls, and [refreshToken] exchanges it for a new one. Most calls fix the
 * `trakt-api-version` header through @Headers; account and public calls also need the client id
 * header. Only [getWatching] returns the raw Response, so an empty 204 can be told apart from a
 * playing item.
 */
package com.zenvaria.tv.data.api

import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Trakt API v2. Calls on an account take its bearer token in `Authorization` and the app's client
 * id ([com.zenvaria.tv.util.Constants.TRAKT_CLIENT_ID], empty until the build provides one).
 */
interface TraktApi {

    /**
     * Sends no Trakt API headers. The body alone carries what Trakt needs, and the answer is a
     * full new [TraktToken].
     */
    @POST("oauth/token")
    suspend fun refreshToken(@Body body: RefreshTokenRequest): TraktToken

    /** The account's settings; used to confirm whether Trakt still accepts a token. */
    @Headers("trakt-api-version: 2")
    @GET("users/settings")
    suspend fun getTraktUserSettings(
        @Header("Authorization") authorization: String,
        @Header("trakt-api-key") clientId: String
    ): JsonObject

    /** One page of the account's watchlist of [type] ("movies" or "shows"), newest listed first. */
    @Headers("trakt-api-version: 2")
    @GET("sync/watchlist/{type}/added")
    suspend fun getWatchlist(
        @Header("Authorization") authorization: String,
        @Header("trakt-api-key") clientId: String,
        @Path("type") type: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): List<TraktWatchlistItem>

    /**
     * Public comments on a title, most liked first: [type] is "movies" or "shows", [id] a Trakt id,
     * slug or IMDb id. Needs only the app's client id.
     */
    @Headers("trakt-api-version: 2")
    @GET("{type}/{id}/comments/likes")
    suspend fun getComments(
        @Header("trakt-api-key") clientId: String,
        @Path("type") type: String,
        @Path("id") id: String,
        @Query("limit") limit: Int
    ): List<TraktComment>

    /** Public lists whose name or description matches [query]. */
    @Headers("trakt-api-version: 2")
    @GET("search/list")
    suspend fun searchLists(
        @Header("trakt-api-key") clientId: String,
        @Query("query") query: String,
        @Query("limit") limit: Int
    ): List<TraktListSearchResult>

    /** The account's own lists. */
    @Headers("trakt-api-version: 2")
    @GET("users/me/lists")
    suspend fun getPersonalLists(
        @Header("Authorization") authorization: String,
        @Header("trakt-api-key") clientId: String
    ): List<TraktUserList>

    /** The movies and shows of one of the account's lists ([listId] a Trakt id or slug). */
    @Headers("trakt-api-version: 2")
    @GET("users/me/lists/{id}/items/movie,show")
    suspend fun getPersonalListItems(
        @Header("Authorization") authorization: String,
        @Header("trakt-api-key") clientId: String,
        @Path("id") listId: String
    ): List<TraktWatchlistItem>

    /** Adds the movies and shows of [body] ({"movies":[{"ids":{"tmdb":..}}]} or "shows") to a list. */
    @Headers("trakt-api-version: 2")
    @POST("users/me/lists/{id}/items")
    suspend fun addToPersonalList(
        @Header("Authorization") authorization: String,
        @Header("trakt-api-key") clientId: String,
        @Path("id") listId: String,
        @Body body: JsonObject
    ): JsonObject

    /** Removes the movies and shows of [body] from a list. */
    @Headers("trakt-api-version: 2")
    @POST("users/me/lists/{id}/items/remove")
    suspend fun removeFromPersonalList(
        @Header("Authorization") authorization: String,
        @Header("trakt-api-key") clientId: String,
        @Path("id") listId: String,
        @Body body: JsonObject
    ): JsonObject

    /** Every show the account has watched, with its watched seasons and episodes. */
    @POST("oauth/device/code")
    suspend fun getDeviceCode(@Body body: TraktDeviceCodeRequest): TraktDeviceCode

    /** Answers 400 while the code waits for approval, then the token once. */
    @POST("oauth/device/token")
    suspend fun pollDeviceToken(@Body body: TraktDeviceTokenRequest): TraktToken

    /**
     * The account's latest change times per sync category, read with the bearer token and client
     * id.
     */
    @Headers("trakt-api-version: 2")
    @GET("sync/last_activities")
    suspend fun getLastActivities(
        @Header("Authorization") authorization: String,
        @Header("trakt-api-key") clientId: String
    ): TraktLastActivities

    /**
     * Every movie the account has watched. The full list comes in one response with no paging.
     */
    @Headers("trakt-api-version: 2")
    @GET("sync/watched/movies")
    suspend fun getWatchedMovies(
        @Header("Authorization") authorization: String,
        @Header("trakt-api-key") clientId: String
    ): List<TraktWatchedMovie>

    /**
     * Every watched show in one unpaged response.
     */
    @Headers("trakt-api-version: 2")
    @GET("sync/watched/shows")
    suspend fun getWatchedShows(
        @Header("Authorization") authorization: String,
        @Header("trakt-api-key") clientId: String
    ): List<TraktWatchedShow>

    /**
     * Unlike the other calls, the version header is a parameter with default "2" here. The three
     * flags go as the strings "false", so hidden items and specials are left out of the progress
     * and its counts unless a caller overrides them.
     */
    @GET("shows/{id}/progress/watched")
    suspend fun getShowProgress(
        @Header("Authorization") authorization: String,
        @Header("trakt-api-key") clientId: String,
        @Header("trakt-api-version") apiVersion: String = "2",
        @Path("id") id: String,
        @Query("hidden") hidden: String = "false",
        @Query("specials") specials: String = "false",
        @Query("count_specials") countSpecials: String = "false"
    ): TraktShowProgress

    /** Paused playbacks, movies and episodes. */
    @Headers("trakt-api-version: 2")
    @GET("sync/playback")
    suspend fun getPlaybackProgress(
        @Header("Authorization") authorization: String,
        @Header("trakt-api-key") clientId: String
    ): List<TraktPlaybackItem>

    /**
     * Marks the items in [body] as watched. Removal takes the same [TraktHistoryBody] type, so a
     * body built to mark items can also undo them.
     */
    @Headers("trakt-api-version: 2")
    @POST("sync/history")
    suspend fun addToHistory(
        @Header("Authorization") authorization: String,
        @Header("trakt-api-key") clientId: String,
        @Body body: TraktHistoryBody
    ): TraktSyncResponse

    /**
     * Removes from history the items described by [body]; the answer is a [TraktSyncResponse],
     * like adding.
     */
    @Headers("trakt-api-version: 2")
    @POST("sync/history/remove")
    suspend fun removeFromHistory(
        @Header("Authorization") authorization: String,
        @Header("trakt-api-key") clientId: String,
        @Body body: TraktHistoryBody
    ): TraktSyncResponse

    /** Items the account hid from a section (`progress_watched`, `dropped`), one page. */
    @Headers("trakt-api-version: 2")
    @GET("users/hidden/{section}")
    suspend fun getHiddenItems(
        @Header("Authorization") authorization: String,
        @Header("trakt-api-key") clientId: String,
        @Path("section") section: String,
        @Query("type") type: String = "show",
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 100
    ): List<TraktHiddenItem>

    /** What the account is watching right now; 204 with no body when nothing plays. */
    @Headers("trakt-api-version: 2")
    @GET("users/me/watching")
    suspend fun getWatching(
        @Header("Authorization") authorization: String,
        @Header("trakt-api-key") clientId: String
    ): Response<TraktWatching>

    /**
     * Holds the Trakt base URL for building the Retrofit instance.
     */
    companion object {
        // The trailing slash lets Retrofit resolve the relative paths above under this host.
        const val BASE_URL = "https://api.trakt.tv/"
    }
}
