package com.zenvaria.tv.data.repository.wetrakr

import com.zenvaria.tv.data.model.MediaType
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.time.Instant

/**
 * Episode detail is only sent for TV when both season and episode are given; otherwise the whole
 * title is marked.
 */
internal fun weTrakrBody(type: MediaType, id: Int, status: String, season: Int? = null, episode: Int? = null): Map<String, Any> {
    require(id > 0)
    val item = mutableMapOf<String, Any>("ids" to mapOf("tmdb" to id), "status" to status)
    if (type == MediaType.TV && season != null && episode != null) {
        require(season >= 0 && episode > 0)
        item["seasons"] = listOf(
            mapOf(
                "number" to season,
                "episodes" to listOf(mapOf("number" to episode, "status" to status))
            )
        )
    }
    return mapOf("allow_rewatch" to false, (if (type == MediaType.MOVIE) "movies" else "shows") to listOf(item))
}

/**
 * Unparseable timestamps map to 0 rather than throwing.
 */
internal fun weTrakrDate(value: String): Long = runCatching { Instant.parse(value).toEpochMilli() }.getOrDefault(0L)

internal fun weTrakrEpisodeKey(row: JsonObject): String? {
    val show = row.obj("show").tmdb() ?: return null
    val season = row.int("season_number")?.takeIf { it >= 0 } ?: return null
    val number = row.int("number")?.takeIf { it > 0 } ?: return null
    return "show_tmdb:$show:$season:$number"
}

internal fun weTrakrPlaybackRef(type: MediaType, id: Int, season: Int?, episode: Int?): Map<String, Any> {
    require(id > 0)
    if (type == MediaType.MOVIE) return mapOf("movie" to mapOf("ids" to mapOf("tmdb" to id)))
    require(season != null && season >= 0 && episode != null && episode > 0)
    return mapOf(
        "show" to mapOf("ids" to mapOf("tmdb" to id)),
        "episode" to mapOf("season" to season, "number" to episode)
    )
}

internal fun weTrakrWriteSucceeded(result: JsonElement): Boolean {
    if (!result.isJsonObject) return false
    val body = result.asJsonObject
    // Any not-found item fails the whole write.
    if (entries(body.get("notFound")).isNotEmpty()) return false
    val errors = entries(body.get("errored"))
    // Errors reporting an item as already watched still count as success.
    return errors.all { error ->
        if (!error.isJsonObject) return@all false
        val message = error.asJsonObject.text("message") ?: error.asJsonObject.text("error")
        // Only this exact message is tolerated; any other or missing message fails.
        message == "Already watched!"
    }
}

/**
 * Flattens nested objects into their leaf values, so scalars count as single entries.
 */
private fun entries(value: JsonElement?): List<JsonElement> = when {
    value == null || value.isJsonNull -> emptyList()
    value.isJsonArray -> value.asJsonArray.toList()
    value.isJsonObject -> value.asJsonObject.entrySet().flatMap { entries(it.value) }
    else -> listOf(value)
}
