/*
 * Retrofit suspend GET on the segments path, queried by IMDb id, season and episode number.
 */
package com.zenvaria.tv.data.api

import retrofit2.http.GET
import retrofit2.http.Query

interface IntroDbApi {
    @GET("segments")
    suspend fun getSegments(
        @Query("imdb_id") imdbId: String,
        @Query("season") season: Int,
        @Query("episode") episode: Int
    ): IntroDbSegmentsResponse
}
