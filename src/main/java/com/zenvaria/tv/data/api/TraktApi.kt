package com.zenvaria.tv.data.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject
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

    /** Every show the account has watched, with its watched seasons and episodes. */
    @Headers("trakt-api-version: 2")
    @GET("sync/watched/shows")
    suspend fun getWatchedShows(
        @Header("Authorization") authorization: String,
        @Header("trakt-api-key") clientId: String
    ): JsonArray

    companion object {
        const val BASE_URL = "https://api.trakt.tv/"
    }
}
