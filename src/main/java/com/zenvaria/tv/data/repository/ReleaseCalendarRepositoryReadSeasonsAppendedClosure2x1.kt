/*
 * Turns the JSON answer to a multi-season request, whose members are keyed "season/N", into a map
 * from season number to parsed season details. Seasons that are absent or malformed are simply
 * missing from the map, so callers can request them again one by one.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbSeasonDetails
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope

internal class ReleaseCalendarRepositoryReadSeasonsAppendedClosure2x1(
    private val batch: List<Int>,
    private val response: JsonObject,
    private val repository: ReleaseCalendarRepository
) : suspend (CoroutineScope) -> Map<Int, TmdbSeasonDetails> {
    // Keeps only appended seasons that carry an episode list and the expected season number.
    override suspend fun invoke(scope: CoroutineScope): Map<Int, TmdbSeasonDetails> = buildList {
        batch.forEach { season ->
            runCatching {
                // This is null when the key is absent, when its value is not an object, or when
                // the object has no episodes array.
                val result = response["season/$season"]
                    ?.takeIf { it.isJsonObject }
                    ?.asJsonObject
                    ?.takeIf { it["episodes"]?.isJsonArray == true }
                // A batch entry 3 whose object reports season_number 4 fails this check, and so
                // does a missing season_number.
                val validates = result
                    ?.get("season_number")
                    ?.asInt == season
                // This return skips only the current season; exceptions from asInt or from Gson
                // are caught by runCatching, and that season is dropped too.
                if (result == null || validates.not()) return@runCatching
                add(
                    element = Pair(
                        first = season,
                        second = repository.gson.fromJson(result, TmdbSeasonDetails::class.java)
                    )
                )
            }
        }
    }.toMap()
}
