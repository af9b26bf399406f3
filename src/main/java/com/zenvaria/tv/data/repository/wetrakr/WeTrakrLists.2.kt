package com.zenvaria.tv.data.repository.wetrakr

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Accepts a bare array, or an object wrapping one under the first of these keys that holds an
 * array; anything else yields an empty list.
 */
internal fun weTrakrArray(data: JsonElement): List<JsonElement> = when {
    data.isJsonArray -> data.asJsonArray.toList()
    data.isJsonObject -> listOf("lists", "items", "results", "data")
        .firstNotNullOfOrNull { data.asJsonObject.get(it)?.takeIf { value -> value.isJsonArray }?.asJsonArray?.toList() }
        .orEmpty()
    else -> emptyList()
}

/**
 * A write counts as failed when any not-found or unresolved entry is reported, even nested inside
 * objects; a non-object response also fails.
 */
internal fun weTrakrListWriteSucceeded(result: JsonElement): Boolean {
    if (!result.isJsonObject) return false
    val body = result.asJsonObject
    return listOf("notFound", "not_found", "unresolved")
        .none { key -> hasEntries(body.get(key)) }
}

private fun hasEntries(element: JsonElement?): Boolean = when {
    element == null || element.isJsonNull -> false
    element.isJsonArray -> element.asJsonArray.size() > 0
    // Recurses so that a map such as {"movies": [], "shows": [1]} still counts as having entries.
    element.isJsonObject -> element.asJsonObject.entrySet().any { (_, value) -> hasEntries(value) }
    else -> false
}

/**
 * Rows without a positive TMDB id, or whose type is neither movie nor show, are dropped as null.
 */
internal fun weTrakrMediaItem(row: JsonObject): MediaItem? {
    val id = row.tmdb() ?: return null
    val type = when (row.text("type")) {
        "movie" -> MediaType.MOVIE
        "show" -> MediaType.TV
        else -> return null
    }
    return MediaItem(
        id = id,
        title = row.text("title").orEmpty(),
        year = (row.text("release_date") ?: row.text("first_air_date")).orEmpty().take(4),
        mediaType = type,
        poster = row.text("poster_path")?.let { "https://image.tmdb.org/t/p/w500$it" }.orEmpty(),
        backdrop = row.text("backdrop_path"),
        overview = row.text("overview").orEmpty()
    )
}

/**
 * Prefers the id nested under the requested kind, then a top-level id; in an array, the first row
 * of that kind, else the last object row.
 */
internal fun weTrakrResolvedId(data: JsonElement, kind: String): Long? {
    if (data.isJsonObject) {
        val root = data.asJsonObject
        root.get(kind)?.takeIf { it.isJsonObject }?.asJsonObject?.idOf()?.let { return it }
        return root.idOf()
    }
    if (!data.isJsonArray) return null
    val rows = data.asJsonArray.mapNotNull { if (it.isJsonObject) it.asJsonObject else null }
    return (rows.firstOrNull { it.text("type") == kind } ?: rows.lastOrNull())?.idOf()
}

/**
 * Ids must parse as positive longs; "0" or "abc" give null.
 */
private fun JsonObject.idOf(): Long? = text("id")?.toLongOrNull()?.takeIf { it > 0L }
