/*
 * Sends one request to the TMDB API for several seasons of a show at once and returns the raw JSON
 * object.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.util.Constants
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope

internal class ReleaseCalendarRepositoryReadSeasonsAppendedResponseClosure2x1x1x1(
    private val repository: ReleaseCalendarRepository,
    private val tvId: Int,
    private val batch: List<Int>,
    private val language: String
) : suspend (CoroutineScope) -> JsonObject {
    /**
     * For the batch [1, 2] the seasons argument becomes "season/1,season/2", which matches the
     * member keys that the appended-response parser reads back.
     */
    override suspend fun invoke(scope: CoroutineScope): JsonObject = repository.tmdbApi.getTvSeasons(
        tvId = tvId,
        apiKey = Constants.TMDB_API_KEY,
        seasons = batch.joinToString(separator = ",") { season -> "season/$season" },
        language = language
    )
}
