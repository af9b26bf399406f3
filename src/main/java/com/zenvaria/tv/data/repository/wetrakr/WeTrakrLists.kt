/*
 * Reads a user's WeTrakr lists, pages through a list's contents and fetches recommendations as
 * TMDB ids. It can also add or remove a title from a list. Membership checks first map a TMDB id
 * to a WeTrakr id through a cached lookup, then keep the lists that flag the item as included. The
 * top-level helpers handle loosely shaped JSON: an array may arrive bare or wrapped under one of
 * several keys. A write counts as failed when any not-found bucket in its response holds entries.
 * Every POST is followed by the repository's invalidate call.
 */
package com.zenvaria.tv.data.repository.wetrakr

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

/**
 * WeTrakr user lists, list contents and recommendations, plus per-item list membership.
 *
 * Catalog ids this repo owns:
 *  - `wetrakr_recs_movies` / `wetrakr_recs_shows`: WeTrakr's own recommendations row
 *                                       (GET /discover/recommended)
 */
@Singleton
class WeTrakrLists @Inject constructor(
  private val api: WeTrakrRepository,
) {
  companion object {
    const val LIST_KEY_PREFIX = "list:"
    const val RECS_MOVIES_ID = "wetrakr_recs_movies"
    const val RECS_SHOWS_ID = "wetrakr_recs_shows"

    // Keys whose "true" value marks a list entry as holding the item.
    private val INCLUDED_KEYS = listOf("included", "contains", "has_item", "in_list")

    /**
     * Only the two recommendation catalog ids map to a type; any other id, such as a list key,
     * yields null.
     */
    fun recommendationType(catalogId: String): MediaType? = when (catalogId) {
      RECS_SHOWS_ID -> MediaType.TV
      RECS_MOVIES_ID -> MediaType.MOVIE
      else -> null
    }
  }

  data class UserList(val id: Long, val name: String, val locked: Boolean)

  /** TMDB id -> WeTrakr id, cached per "type:tmdbId" so it is only resolved once. */
  private val resolved = ConcurrentHashMap<String, Long>()

  /**
   * The cache key looks like "MOVIE:603". Only successful lookups are stored, so a null result is
   * requested again on the next call.
   */
  private suspend fun resolve(type: MediaType, tmdbId: Int): Long? {
    val key = "${type.name}:$tmdbId"
    resolved[key]?.let { return it }
    val wtType = if (type == MediaType.MOVIE) "movie" else "show"
    val json = api.request("/media/external/tmdb/$tmdbId?type=$wtType").first
    val id = weTrakrResolvedId(json, wtType)
    if (id != null) resolved[key] = id
    return id
  }

  fun isConnected(): Boolean = api.isConnected()

  suspend fun ownLists(): List<UserList> {
    // Entries without a positive numeric id are dropped. The name falls back to "title" and then
    // "WeTrakr", and locked is true only for the exact text "true".
    val arr = weTrakrArray(api.request("/sync/lists").first)
    return arr.mapNotNull { element ->
      val obj = element.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
      val id = obj.text("id")?.toLongOrNull()?.takeIf { it > 0 } ?: return@mapNotNull null
      UserList(
        id = id,
        name = obj.text("name") ?: obj.text("title") ?: "WeTrakr",
        locked = obj.text("locked") == "true",
      )
    }
  }

  /** WeTrakr's own recommendations (`GET /discover/recommended`). `limit` is clamped to 1..100. */
  suspend fun recommended(type: MediaType, limit: Int = 40): List<Int> {
    val wtType = if (type == MediaType.MOVIE) "movie" else "show"
    // The limit is clamped before sending, so 0 becomes 1 and 250 becomes 100.
    val body = api.request("/discover/recommended?filter_type=$wtType&limit=${limit.coerceIn(1, 100)}").first
    // The body is either a bare array or an object keyed by "movies" or "shows" for the requested
    // type. Any other shape gives no results.
    val items = when {
      body.isJsonArray -> body.asJsonArray
      body.isJsonObject -> body.asJsonObject
        .let { it.get(if (type == MediaType.MOVIE) "movies" else "shows") }
        ?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
      else -> JsonArray()
    }
    // Rows without a TMDB id are skipped, and distinct keeps the first occurrence of each id in
    // response order.
    return items.mapNotNull { element -> element.takeIf { it.isJsonObject }?.asJsonObject?.tmdb() }.distinct()
  }

  /** Pages through the list, 100 items per page, up to 10 pages. */
  suspend fun listItems(listId: Long): List<MediaItem> {
    val out = mutableListOf<MediaItem>()
    var page = 1
    while (true) {
      val resp = api.request("/sync/lists/$listId/items?limit=100&page=$page")
      val arr = weTrakrArray(resp.first)
      arr.forEach { element -> element.takeIf { it.isJsonObject }?.asJsonObject?.let(::weTrakrMediaItem)?.let(out::add) }
      // With a page-count header, looping stops once the current page reaches it; for example, a
      // header of 3 reads pages 1, 2 and 3. Without the header, a page shorter than 100 rows ends
      // the loop. The 10-page cap bounds a read to 1000 rows.
      val total = resp.second["x-pagination-page-count"]?.toIntOrNull()
      if (if (total != null) page >= total else arr.size < 100) break
      page++
      if (page > 10) break
    }
    return out
  }

  /**
   * Returns every list id that currently holds the item, using
   * `GET /sync/lists/item/{show|movie}/{id}` with the resolved WeTrakr id.
   */
  suspend fun listsHolding(type: MediaType, tmdbId: Int): Set<Long> {
    // If the TMDB id cannot be resolved, no membership request is made.
    val wtId = resolve(type, tmdbId) ?: return emptySet()
    val resp = api.request("/sync/lists/item/${target(type)}/$wtId")
    return weTrakrArray(resp.first)
      .mapNotNull { element ->
        val obj = element.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
        // The first present included key decides; only "true" counts.
        val included = INCLUDED_KEYS.firstNotNullOfOrNull { obj.text(it) } ?: return@mapNotNull null
        // For example, {"id":"7","included":"true"} yields 7, while an entry with
        // "included":"false" is dropped even if a later key says true.
        if (included == "true") obj.text("id")?.toLongOrNull() else null
      }
      .toSet()
  }

  /**
   * POST /sync/lists/{id}/items (or /items/remove) with `{movies:[{ids:{tmdb:N}}]}` | `{shows:[...]}`.
   */
  suspend fun setMembership(listId: Long, type: MediaType, tmdbId: Int, add: Boolean): Boolean {
    // Non-positive ids fail here with IllegalArgumentException before any request is sent.
    require(tmdbId > 0)
    val body = mapOf(
      (if (type == MediaType.MOVIE) "movies" else "shows") to
        listOf(mapOf("ids" to mapOf("tmdb" to tmdbId)))
    )
    // Removing from list 12 posts to "/sync/lists/12/items/remove".
    val path = "/sync/lists/$listId/items" + if (add) "" else "/remove"
    val resp = api.request(path, "POST", body)
    // The invalidate call runs whether or not the write succeeded, before the response is checked.
    api.invalidate()
    return weTrakrListWriteSucceeded(resp.first)
  }

  private fun target(type: MediaType) = if (type == MediaType.MOVIE) "movie" else "show"
}

/**
 * The first of these keys whose value is an array wins. A key that is present but not an array is
 * passed over.
 */
internal fun weTrakrArray(data: JsonElement): List<JsonElement> = when {
    data.isJsonArray -> data.asJsonArray.toList()
    data.isJsonObject -> listOf("lists", "items", "results", "data")
        .firstNotNullOfOrNull { data.asJsonObject.get(it)?.takeIf { value -> value.isJsonArray }?.asJsonArray?.toList() }
        .orEmpty()
    else -> emptyList()
}

/**
 * A non-object response counts as failure. An object passes unless a not-found key has entries.
 */
internal fun weTrakrListWriteSucceeded(result: JsonElement): Boolean {
    if (!result.isJsonObject) return false
    val body = result.asJsonObject
    return listOf("notFound", "not_found", "unresolved")
        .none { key -> hasEntries(body.get(key)) }
}

/**
 * Checks nested objects recursively: {"movies":[]} has no entries, while {"movies":[{}]} does.
 * Primitives never count as entries.
 */
private fun hasEntries(element: JsonElement?): Boolean = when {
    element == null || element.isJsonNull -> false
    element.isJsonArray -> element.asJsonArray.size() > 0
    element.isJsonObject -> element.asJsonObject.entrySet().any { (_, value) -> hasEntries(value) }
    else -> false
}

/**
 * Rows lacking a TMDB id, or whose type is not "movie" or "show", are dropped. The year takes the
 * first four characters of the date, so "2019-05-01" becomes "2019". The poster path is prefixed
 * with the TMDB w500 image base.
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
        image = row.text("poster_path")?.let { "https://image.tmdb.org/t/p/w500$it" }.orEmpty(),
        backdrop = row.text("backdrop_path"),
        overview = row.text("overview").orEmpty()
    )
}

/**
 * For an object, an id nested under the kind key is preferred over a root id. For an array, the
 * first row whose type matches is used, otherwise the last row.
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
 * Ids that are missing, non-numeric or not positive give null.
 */
private fun JsonObject.idOf(): Long? = text("id")?.toLongOrNull()?.takeIf { it > 0L }
