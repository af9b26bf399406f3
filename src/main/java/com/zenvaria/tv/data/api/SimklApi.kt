/*
 * Declares the Retrofit calls and Gson models for Simkl: PIN sign-in, library fetches, change
 * deltas, paused playback and last-activity times. Sign-in is getPin, then checkPin polled every
 * `interval` seconds until `result` is `OK` and carries an access token. With that token,
 * getActivities reports when the library last changed. A full getAllItems per type, or deltaItems
 * since a stored time, then returns raw JSON shaped like SimklAllItemsResponse. Every model field
 * has a default, so missing keys parse to null, zero or empty.
 */
package com.zenvaria.tv.data.api

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Simkl API. Calls on an account take its bearer token in `Authorization` and the app's client id
 * in `simkl-api-key` ([com.zenvaria.tv.util.Constants.SIMKL_CLIENT_ID], empty until the build
 * provides one).
 */
interface SimklApi {

    /** A PIN for the user to enter at Simkl's verification URL. */
    @GET("oauth/pin")
    suspend fun getPin(@Query("client_id") clientId: String): SimklPinCode

    /** Whether the PIN [userCode] has been entered; once it has, the account's token. */
    @GET("oauth/pin/{user_code}")
    suspend fun checkPin(@Path("user_code") userCode: String, @Query("client_id") clientId: String): SimklPinStatus

    /** The account's library of [typePath] (`movies`, `shows` or `anime`). */
    @GET("sync/all-items/{type}")
    suspend fun getAllItems(
        @Header("Authorization") authorization: String,
        @Header("simkl-api-key") clientId: String,
        @Path("type") typePath: String,
        @Query("extended") extended: String? = null
    ): JsonElement

    /** What changed in the library since [since]. */
    @GET("sync/all-items")
    suspend fun deltaItems(
        @Header("Authorization") authorization: String,
        @Header("simkl-api-key") clientId: String,
        @Query("date_from") since: String?
    ): JsonElement

    /**
     * Paused playbacks of the account, each a movie or an episode with its progress; parsed
     * straight into models, unlike the raw-JSON library calls.
     */
    @GET("sync/playback")
    suspend fun getPlayback(
        @Header("Authorization") authorization: String,
        @Header("simkl-api-key") clientId: String
    ): List<SimklPlaybackItem>

    /** When the library last changed; `all` holds the latest time. */
    @GET("sync/activities")
    suspend fun getActivities(
        @Header("Authorization") authorization: String,
        @Header("simkl-api-key") clientId: String
    ): SimklActivities

    /**
     * Root for every relative path above; the trailing slash makes Retrofit append the paths to
     * it.
     */
    companion object {
        const val BASE_URL = "https://api.simkl.com/"
    }
}

/**
 * Answer of getPin: the code to show, where the user enters it, and how long and how often
 * checkPin is to be polled; defaults keep a partial answer parseable.
 */
data class SimklPinCode(
    @SerializedName("user_code") val userCode: String = "",
    @SerializedName("verification_url") val verificationUrl: String = "",
    @SerializedName("expires_in") val expiresIn: Int = 0,
    val interval: Int = 0
)

/** [result] is `OK` once the PIN was entered; `KO` while waiting; `message` tells an expired PIN. */
data class SimklPinStatus(
    val result: String? = null,
    val message: String? = null,
    @SerializedName("access_token") val accessToken: String? = null
)

/**
 * Time of the latest library change as Simkl's string; a caller can compare it with a stored value
 * before fetching the library.
 */
data class SimklActivities(val all: String? = null)

/** The account's library: movies, shows and anime rows (the delta carries the same shape). */
data class SimklAllItemsResponse(
    val movies: List<SimklMovieRow>? = null,
    val shows: List<SimklShowRow>? = null,
    val anime: List<SimklShowRow>? = null
)

/**
 * One movie of the library with its status and times, all kept as the strings Simkl sends.
 */
data class SimklMovieRow(
    val status: String? = null,
    @SerializedName("last_watched_at") val lastWatchedAt: String? = null,
    @SerializedName("added_to_watchlist_at") val addedAt: String? = null,
    val movie: SimklMedia? = null
)

/**
 * One show or anime of the library; `seasons` groups its episodes by season number, each with a
 * watch time when Simkl sends one.
 */
data class SimklShowRow(
    val status: String? = null,
    @SerializedName("last_watched_at") val lastWatchedAt: String? = null,
    @SerializedName("added_to_watchlist_at") val addedAt: String? = null,
    val show: SimklMedia? = null,
    val seasons: List<SimklSeason>? = null
)

/**
 * Title, year and ids, shared by library rows and playback items.
 */
data class SimklMedia(
    val title: String? = null,
    val year: Int? = null,
    val ids: SimklIds? = null
)

/** Ids of a Simkl title; Simkl sends the external ones as strings. */
data class SimklIds(
    val simkl: Long? = null,
    val tmdb: String? = null,
    val imdb: String? = null
)

/**
 * A season and its episodes; a missing number reads as 0.
 */
data class SimklSeason(
    val number: Int = 0,
    val episodes: List<SimklEpisode>? = null
)

/**
 * An episode number and, when present, the time it was watched.
 */
data class SimklEpisode(
    val number: Int = 0,
    @SerializedName("watched_at") val watchedAt: String? = null
)

/** A paused playback: a movie, or an episode of a show; [progress] in percent. */
data class SimklPlaybackItem(
    val id: Long = 0L,
    val progress: Float = 0f,
    @SerializedName("paused_at") val pausedAt: String? = null,
    val type: String? = null,
    val movie: SimklMedia? = null,
    val show: SimklMedia? = null,
    val episode: SimklPlaybackEpisode? = null
)

/**
 * Season and episode numbers of a paused episode; both read 0 when absent.
 */
data class SimklPlaybackEpisode(
    val season: Int = 0,
    val episode: Int = 0
)
