/*
 * Adapts the WeTrakr tracking service to RemoteSyncProvider by turning watchlist, watched and
 * scrobble calls into JSON bodies sent through WeTrakrRepository, and by turning its list pages
 * back into app models. Top-level helpers build request bodies keyed by TMDB ids, parse timestamps
 * and episode keys, and judge write responses. The provider class calls these helpers and clears
 * the repository's list cache after each write. Reads go through api.list, which pages and caches
 * per profile and connection. getContinueWatching pins one profile id for its four reads and
 * merges paused sessions with next-up shows.
 */
package com.zenvaria.tv.data.repository.wetrakr

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.ContinueWatchingItem
import com.zenvaria.tv.data.repository.sync.RemoteSyncProvider
import com.zenvaria.tv.data.repository.sync.RemoteWatchlistResult
import com.zenvaria.tv.data.repository.sync.SyncProvider
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Builds the body for tracking writes: one item keyed by TMDB id with a status, placed under
 * "movies" for movies and "shows" for any other type. For TV with season 2 and episode 5, the item
 * also gets seasons [{number 2, episodes [{number 5, status}]}]; without both numbers, the status
 * applies to the whole show. Throws IllegalArgumentException for an id of 0 or below, a negative
 * season or an episode below 1.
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
 * Missing or unparseable timestamps map to 0 rather than throwing.
 */
internal fun weTrakrDate(value: String?): Long = runCatching { Instant.parse(value).toEpochMilli() }.getOrDefault(0L)

/**
 * Builds the same "show_tmdb:show:season:number" key that addContinueWatching builds by hand, so
 * both must keep this shape. A row without a positive show id, a season of 0 or more, and an
 * episode of 1 or more gives null, and callers drop it.
 */
internal fun weTrakrEpisodeKey(row: JsonObject): String? {
    val show = row.obj("show").tmdb() ?: return null
    val season = row.int("season_number")?.takeIf { it >= 0 } ?: return null
    val number = row.int("number")?.takeIf { it > 0 } ?: return null
    return "show_tmdb:$show:$season:$number"
}

/**
 * Movies are referenced by TMDB id alone; every other type needs season ≥ 0 and episode ≥ 1, or
 * require throws. scrobble filters episode-less TV calls before reaching this, while
 * dismissContinueWatching passes its arguments straight through.
 */
internal fun weTrakrPlaybackRef(type: MediaType, id: Int, season: Int?, episode: Int?): Map<String, Any> {
    require(id > 0)
    if (type == MediaType.MOVIE) return mapOf("movie" to mapOf("ids" to mapOf("tmdb" to id)))
    require(season != null && season >= 0 && episode != null && episode > 0)
    return mapOf(
        "show" to mapOf("ids" to mapOf("tmdb" to id)),
        "episode" to mapOf("season" to season, "number" to episode)
    )
}

/**
 * A write counts as failed if the body is not a JSON object or if any notFound entry exists at any
 * depth. An empty or absent errored section passes, because all() over no elements is true.
 * Example: {"notFound":{"movies":[]},"errored":{"shows":[{"message":"Already watched!"}]}} returns
 * true.
 */
internal fun weTrakrWriteSucceeded(result: JsonElement): Boolean {
    if (!result.isJsonObject) return false
    val body = result.asJsonObject
    if (entries(body.get("notFound")).isNotEmpty()) return false
    val errors = entries(body.get("errored"))
    // Errors reporting an item as already watched still count as success.
    return errors.all { error ->
        if (!error.isJsonObject) return@all false
        // "message" is checked first, and "error" is used only when message is missing or null.
        val message = error.asJsonObject.text("message") ?: error.asJsonObject.text("error")
        message == "Already watched!"
    }
}

/**
 * Flattens a JSON value into its entries. Null gives nothing, arrays give their elements as they
 * are, objects are walked recursively through every field, and any other value counts as one
 * entry. So {"movies":[a,b],"shows":[c]} yields a, b, c.
 */
private fun entries(value: JsonElement?): List<JsonElement> = when {
    value == null || value.isJsonNull -> emptyList()
    value.isJsonArray -> value.asJsonArray.toList()
    value.isJsonObject -> value.asJsonObject.entrySet().flatMap { entries(it.value) }
    else -> listOf(value)
}

/**
 * WeTrakr as a generic [RemoteSyncProvider].
 */
@Singleton
class WeTrakrRemoteProvider @Inject constructor(
    private val api: WeTrakrRepository
) : RemoteSyncProvider {

    override val provider = SyncProvider.WETRAKR

    override suspend fun isConnected(): Boolean = api.isConnected()

    /**
     * Watchlist membership is the "planning" status: adding posts it to /sync/tracking, and
     * removing posts it to /sync/tracking/remove.
     */
    override suspend fun addToWatchlist(mediaType: MediaType, tmdbId: Int, isAnime: Boolean): Boolean =
        change(mediaType, tmdbId, "planning")

    override suspend fun removeFromWatchlist(mediaType: MediaType, tmdbId: Int, isAnime: Boolean): Boolean =
        change(mediaType, tmdbId, "planning", remove = true)

    /**
     * Mark [type]/[id] watched (or remove with [watched] = false).
     */
    suspend fun markWatched(
        type: MediaType,
        id: Int,
        season: Int? = null,
        episode: Int? = null,
        watched: Boolean = true
    ): Boolean = change(type, id, "watched", remove = !watched, season = season, episode = episode)

    /**
     * Picks the endpoint from remove and status. Any add goes to /sync/tracking, removing
     * "watched" goes to /sync/tracking/remove/all, and removing any other status goes to
     * /sync/tracking/remove. Only the JSON part of the response is used. If api.request throws,
     * the cache is not cleared and the exception reaches the caller.
     */
    private suspend fun change(
        mediaType: MediaType,
        tmdbId: Int,
        status: String,
        remove: Boolean = false,
        season: Int? = null,
        episode: Int? = null
    ): Boolean {
        val path = when {
            !remove -> "/sync/tracking"
            status == "watched" -> "/sync/tracking/remove/all"
            else -> "/sync/tracking/remove"
        }
        val response = api.request(
            path,
            "POST",
            weTrakrBody(mediaType, tmdbId, status, season, episode)
        ).first
        // Invalidate before checking the write result.
        api.invalidate()
        return weTrakrWriteSucceeded(response)
    }

    /**
     * Start, pause and stop all go through scrobble and differ only in the action placed in the
     * path.
     */
    override suspend fun scrobbleStart(
        mediaType: MediaType,
        tmdbId: Int,
        progress: Float,
        season: Int?,
        episode: Int?,
        isAnime: Boolean
    ) = scrobble("start", mediaType, tmdbId, progress, season, episode)

    // Progress ticks are not sent; only start, pause and stop are.
    override suspend fun scrobbleProgress(
        mediaType: MediaType,
        tmdbId: Int,
        progress: Float,
        season: Int?,
        episode: Int?,
        isAnime: Boolean
    ) {
    }

    override suspend fun scrobblePause(
        mediaType: MediaType,
        tmdbId: Int,
        progress: Float,
        season: Int?,
        episode: Int?,
        isAnime: Boolean
    ) = scrobble("pause", mediaType, tmdbId, progress, season, episode)

    override suspend fun scrobbleStop(
        mediaType: MediaType,
        tmdbId: Int,
        progress: Float,
        season: Int?,
        episode: Int?,
        isAnime: Boolean
    ) = scrobble("stop", mediaType, tmdbId, progress, season, episode)

    /**
     * Deletes the playing session on `/scrobble/playing`; a missing session
     * (`NO_SESSION`) counts as success, every other WeTrakr error propagates.
     */
    override suspend fun dismissContinueWatching(
        mediaType: MediaType,
        tmdbId: Int,
        season: Int?,
        episode: Int?
    ): Boolean {
        try {
            api.request("/scrobble/playing", "DELETE", weTrakrPlaybackRef(mediaType, tmdbId, season, episode))
        } catch (e: WeTrakrError) {
            if (e.reason != "NO_SESSION") throw e
        }
        // The cache is cleared both after a real deletion and after a NO_SESSION reply.
        api.invalidate()
        return true
    }

    /**
     * Sends the playback reference plus the progress, clamped to 0–100 (120 becomes 100, -3
     * becomes 0), to /scrobble/{action} with min_progress=90 in the query. Invalid input returns
     * silently without a request. Errors from the request propagate before the cache is cleared.
     */
    private suspend fun scrobble(
        action: String,
        mediaType: MediaType,
        tmdbId: Int,
        progress: Float,
        season: Int?,
        episode: Int?
    ) {
        // Skip invalid ids, non-finite progress and TV items without season/episode.
        if (tmdbId <= 0 || !progress.isFinite()) return
        // Filtering here keeps weTrakrPlaybackRef's require from throwing for episode-less TV
        // calls.
        if (mediaType == MediaType.TV && (season == null || episode == null)) return
        api.request(
            "/scrobble/$action?min_progress=90",
            "POST",
            weTrakrPlaybackRef(mediaType, tmdbId, season, episode) + mapOf(
                "progress" to progress.coerceIn(0f, 100f),
                "app_version" to "2.0"
            )
        )
        api.invalidate()
    }

    /** Keys of every watched TV episode. */
    override suspend fun getWatchedEpisodes(): Set<String> =
        api.list("watched", "episodes").mapNotNull { weTrakrEpisodeKey(it) }.toSet()

    /**
     * Reads with the default force flag and the current profile, so the result may be served from
     * a cache entry up to five minutes old; rows without a positive TMDB id are dropped.
     */
    override suspend fun getWatchedMovies(): Set<Int> =
        api.list("watched", "movies").mapNotNull { it.tmdb() }.toSet()

    /**
     * Merges playback sessions with next-up shows into ContinueWatchingItems,
     * skipping watched movies and episodes.
     */
    override suspend fun getContinueWatching(forceRefresh: Boolean): List<ContinueWatchingItem> {
        // Pin the active profile once so all four reads target the same profile.
        val profileId = api.profileId()
        // The watched sets are read first so addContinueWatching can drop finished movies and
        // episodes.
        val watchedMovies = api.list("watched", "movies", forceRefresh, profileId)
            .mapNotNull { it.tmdb() }.toSet()
        val watchedEpisodes = api.list("watched", "episodes", forceRefresh, profileId)
            .mapNotNull { weTrakrEpisodeKey(it) }.toSet()
        val playback = api.list("playing", "all", forceRefresh, profileId)
        val nextUp = api.list("watching", "shows", forceRefresh, profileId)

        val items = mutableListOf<ContinueWatchingItem>()
        // Playback sessions are added before next-up rows, which lets the next-up loop see which
        // shows already have a card.
        for (entry in playback) addContinueWatching(watchedMovies, watchedEpisodes, items, entry, false)
        for (entry in nextUp) {
            // Skip next-up shows that already have a TV item.
            val playbackTmdbId = items
                .filter { item -> item.mediaType == MediaType.TV }
                .map { item -> item.id }
            // The id list is rebuilt on each pass and includes next-up items added earlier, so a
            // second next-up row for the same show is also skipped. Entries whose tmdb() is null
            // match no id and are dropped inside addContinueWatching.
            if (entry.tmdb() in playbackTmdbId) continue
            addContinueWatching(watchedMovies, watchedEpisodes, items, entry, true)
        }

        // Dedupe by (mediaType, id, season, episode): a partial session and a
        // next-up row for the same episode collapse to one card.
        val seen = HashSet<String>()
        // HashSet.add returns false for a key already seen, so the first item for each key is kept
        // and playback cards win over next-up cards; a key looks like "TV:42:1:3".
        return items.filter { seen.add("${it.mediaType}:${it.id}:${it.season}:${it.episode}") }
    }

    override suspend fun getWatchlist(): RemoteWatchlistResult? {
        // A disconnected provider returns null rather than an empty result. Otherwise success is
        // true and serverCount is the number of items left after skipping.
        if (!isConnected()) return null
        val items = getLibraryItems("planning")
        return RemoteWatchlistResult(items = items, success = true, serverCount = items.size)
    }

    /**
     * Reads one library status bucket as MediaItems; entries without a TMDB id
     * or with an unknown type are skipped.
     */
    suspend fun getLibraryItems(status: String, forceRefresh: Boolean = false): List<MediaItem> {
        // Any other status throws IllegalArgumentException before a request is made.
        require(status in setOf("planning", "watching", "watched", "hold", "dropped"))
        // "watching" and "hold" are read through the "shows" view; every other allowed status is
        // read through "all".
        val view = if (status == "watching" || status == "hold") "shows" else "all"
        return api.list(status, view, forceRefresh).mapNotNull { entry ->
            val tmdbId = entry.tmdb() ?: return@mapNotNull null
            val mediaType = when (entry.text("type")) {
                "movie" -> MediaType.MOVIE
                "show" -> MediaType.TV
                else -> return@mapNotNull null
            }
            MediaItem(
                id = tmdbId,
                title = entry.text("title").orEmpty(),
                overview = entry.text("overview").orEmpty(),
                image = entry.text("poster_path")?.let { "https://image.tmdb.org/t/p/w500" + it }.orEmpty(),
                backdrop = entry.text("backdrop_path"),
                mediaType = mediaType,
                year = (entry.text("release_date") ?: entry.text("first_air_date")).orEmpty().take(4),
                addedAt = weTrakrDate(entry.text("tracked_at"))
            )
        }
    }

    /**
     * Turns one playback or next-up row into at most one ContinueWatchingItem in out. For playback
     * rows, the title and images come from the nested "show" object (or the row itself for
     * movies), and the episode fields come from the row. For next-up rows, the row is the show and
     * next_watching_episode is the episode. Rows are dropped when they lack ids, are already
     * watched, have not aired or fall outside the progress window.
     */
    private fun addContinueWatching(
        watchedMovies: Set<Int>,
        watchedEpisodes: Set<String>,
        out: MutableList<ContinueWatchingItem>,
        entry: JsonObject,
        nextUp: Boolean
    ) {
        val isMovie = entry.text("type") == "movie"
        val show = if (isMovie || nextUp) entry else entry.obj("show")
        val tmdbId = show.tmdb() ?: return
        val episode = if (nextUp) entry.obj("next_watching_episode") else entry

        val season: Int?
        val ep: Int?
        if (isMovie) {
            if (tmdbId in watchedMovies) return
            season = null
            ep = null
        } else {
            season = episode.int("season_number") ?: return
            ep = episode.int("number") ?: return
            if (season < 0 || ep < 1) return
            // Uses the same key shape as weTrakrEpisodeKey, so the row is skipped when that exact
            // episode is in the watched set.
            if ("show_tmdb:$tmdbId:$season:$ep" in watchedEpisodes) return
        }

        // Skip next-up episodes that have not aired yet.
        if (nextUp) {
            val air = episode.text("air_date") ?: episode.text("release_date") ?: return
            // Both sides are compared as strings, which orders yyyy-MM-dd dates correctly;
            // take(10) drops any time part, and an entry with neither date field is skipped.
            if (air.take(10) > LocalDate.now(ZoneOffset.UTC).toString()) return
        }

        val playback = entry.obj("playback")
        // Next-up rows use progress 0 and skip the window check below. Playback rows without a
        // parseable progress_percent are dropped, and "45.7" becomes 45.
        val progress = if (nextUp) 0 else {
            // progress_percent is a decimal string; clamp to int 0–100.
            val percent = playback.text("progress_percent")?.toFloatOrNull() ?: return
            percent.toInt().coerceIn(0, 100)
        }
        // Playback rows count only while progress is between 1 and 89 percent.
        if (!nextUp && (progress <= 0 || progress >= 90)) return

        // A missing runtime gives a duration of 0 and so a resume position of 0. Otherwise the
        // resume position is the whole-second share; for example, 3000 s at progress 45 gives 1350
        // s.
        val durationSeconds = (playback.int("runtime_seconds") ?: 0).toLong()
        out.add(
            ContinueWatchingItem(
                id = tmdbId,
                title = show.text("title").orEmpty(),
                mediaType = if (isMovie) MediaType.MOVIE else MediaType.TV,
                progress = progress,
                resumePositionSeconds = durationSeconds * progress / 100L,
                durationSeconds = durationSeconds,
                season = season,
                episode = ep,
                episodeTitle = episode.text("title"),
                backdropPath = show.text("backdrop_path"),
                episodeStillPath = if (isMovie) null else episode.text("still_path"),
                posterPath = show.text("poster_path"),
                isUpNext = nextUp,
                // Prefer the session's tracked_at, falling back to the entry's.
                updatedAtMs = weTrakrDate(playback.text("tracked_at") ?: entry.text("tracked_at"))
            )
        )
    }
}
