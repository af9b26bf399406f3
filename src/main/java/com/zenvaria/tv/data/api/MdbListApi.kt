/*
 * Declares the Retrofit calls to MDBList for the account, lists, scrobbling, ratings and
 * device-code sign-in. Each account call takes both an `Authorization` header and an `apikey`
 * query; the caller fills one and passes the other as null, which Retrofit leaves out of the
 * request. Sign-in runs in order: getDeviceCode, then pollDeviceToken repeated at the given
 * interval until a token or a final error arrives. Later, refreshToken renews the token with the
 * stored refresh token. List items come back as raw JSON because their shape varies.
 */
package com.zenvaria.tv.data.api

import com.google.gson.JsonElement
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * MDBList endpoints. Each call is authorised either by an OAuth bearer token in `Authorization`
 * or by the user's personal API key as `apikey`; the one not used is passed as null and left out.
 */
interface MdbListApi {

    /**
     * Returns the account behind whichever credential is supplied, so it also confirms that
     * credential works.
     */
    @GET("user")
    suspend fun getUser(
        @Header("Authorization") authorization: String?,
        @Query("apikey") apiKey: String?
    ): MdbUser

    /** One page of a list's items, from [offset]; answers an array or an object of arrays. */
    @GET("lists/{listId}/items")
    suspend fun getListItems(
        @Path("listId") listId: Long,
        @Header("Authorization") authorization: String?,
        @Query("apikey") apiKey: String?,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int
    ): JsonElement?

    /** Adds titles to or removes them from a list; [action] is `add` or `remove`. */
    @POST("lists/{listId}/items/{action}")
    suspend fun modifyList(
        @Path("listId") listId: Long,
        @Path("action") action: String,
        @Header("Authorization") authorization: String?,
        @Query("apikey") apiKey: String?,
        @Body body: MdbWatchlistModifyBody
    ): MdbListModifyResponse

    /** Reports playback; [action] is `start`, `pause` or `stop`. */
    @POST("scrobble/{action}")
    suspend fun scrobble(
        @Path("action") action: String,
        @Header("Authorization") authorization: String?,
        @Query("apikey") apiKey: String?,
        @Body body: MdbScrobbleBody
    ): MdbScrobbleResponse

    /** Removes a playback entry, so the title leaves continue watching. */
    @POST("scrobble/clear")
    suspend fun scrobbleClear(
        @Header("Authorization") authorization: String?,
        @Query("apikey") apiKey: String?,
        @Body body: MdbScrobbleClearBody
    ): MdbScrobbleClearResponse

    /** The account's own lists. */
    @GET("lists/user")
    suspend fun getUserLists(
        @Header("Authorization") authorization: String?,
        @Query("apikey") apiKey: String?
    ): List<MdbUserList>

    /** Public lists whose name matches [query]. */
    @GET("lists/search")
    suspend fun searchLists(
        @Query("query") query: String,
        @Header("Authorization") authorization: String?,
        @Query("apikey") apiKey: String?
    ): List<MdbUserList>

    /** A title by its TMDB id; [type] is `movie` or `show`. */
    @GET("tmdb/{type}/{id}")
    suspend fun getMediaInfo(
        @Path("type") type: String,
        @Path("id") tmdbId: Int,
        @Header("Authorization") authorization: String?,
        @Query("apikey") apiKey: String?
    ): MdbMediaInfo

    /** Opens a device-code sign-in: the code the user enters at the verification address. */
    @FormUrlEncoded
    @POST("oauth/device/code")
    suspend fun getDeviceCode(@Field("client_id") clientId: String): MdbDeviceCode

    /**
     * Asks for the token of an approved device code. Until then MDBList answers 400 with an
     * `error` of `authorization_pending`, `slow_down`, `access_denied` or `expired_token`.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    suspend fun pollDeviceToken(
        @Field("device_code") deviceCode: String,
        @Field("client_id") clientId: String,
        @Field("grant_type") grantType: String = "urn:ietf:params:oauth:grant-type:device_code"
    ): MdbTokenResponse

    /**
     * Exchanges a stored refresh token for a new MdbTokenResponse under the same client id as
     * sign-in. It shares the `oauth/token` endpoint with pollDeviceToken, and the grant type tells
     * the two apart; the default means callers pass only the two fields.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    suspend fun refreshToken(
        @Field("refresh_token") refreshToken: String,
        @Field("client_id") clientId: String,
        @Field("grant_type") grantType: String = "refresh_token"
    ): MdbTokenResponse

    /**
     * Root for every relative path in this interface; its trailing slash lets Retrofit append
     * paths instead of replacing the last segment.
     */
    companion object {
        const val BASE_URL = "https://api.mdblist.com/"
    }
}
