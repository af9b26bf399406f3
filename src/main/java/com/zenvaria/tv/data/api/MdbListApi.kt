package com.zenvaria.tv.data.api

import com.google.gson.JsonElement
import retrofit2.http.Body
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

    companion object {
        const val BASE_URL = "https://api.mdblist.com/"
    }
}
