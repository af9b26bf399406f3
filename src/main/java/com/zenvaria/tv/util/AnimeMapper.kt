/*
 * Resolves Kitsu ids and episodes for anime through a chain of Kitsu API lookups, keeping each
 * answer in memory for the life of the singleton. resolveAnimeEpisodeQuery tries a TVDB season
 * mapping, then a series mapping, then a final title step. A series hit is re-based onto sequels
 * by resolveValidatedEpisode. seasonStructure walks the same sequel chain to split one TMDB season
 * into display seasons. Request failures become null, but coroutine cancellation is rethrown so a
 * cancelled caller still stops. The title and mapping caches are guarded by cacheMutex; the count
 * and sequel caches are concurrent maps.
 */
package com.zenvaria.tv.util

import com.zenvaria.tv.data.api.KitsuApi
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Maps anime titles from TMDB/TVDB numbering to Kitsu ids and episodes, which anime add-ons query
 * as "kitsu:<id>:<episode>", and builds the display seasons of an anime from Kitsu's entries.
 */
@Singleton
class AnimeMapper @Inject constructor(
    private val kitsuApi: KitsuApi
) {
    /** Guards the caches below. */
    internal val cacheMutex = Mutex()

    /** Kitsu id found for a lower-cased, trimmed title. */
    internal val titleToKitsuCache = mutableMapOf<String, Int>()

    /** Kitsu id found for a TVDB series ("tvdb:<id>") or season ("tvdb:<id>/<season>"). */
    private val externalToKitsuCache = mutableMapOf<String, Int?>()

    /**
     * Counts and sequels are cached only when found, outside cacheMutex. A null or failed lookup
     * is never stored, so it is tried again on the next call.
     */
    private val episodeCountCache = ConcurrentHashMap<Int, Int>()
    private val sequelCache = ConcurrentHashMap<Int, Int>()

    /**
     * Anime is Japanese animation: TMDB's Animation genre (16) with Japanese as the original
     * language.
     */
    fun isAnimeContent(tmdbId: Int?, genreIds: List<Int>, originalLanguage: String): Boolean =
        ANIMATION_GENRE_ID in genreIds && originalLanguage.equals("ja", ignoreCase = true)

    /**
     * Kitsu query for an episode, or null when no tier finds the title. Tiers: the TVDB season
     * mapping, the TVDB series mapping, then a title search.
     */
    suspend fun resolveAnimeEpisodeQuery(
        tmdbId: Int?,
        tvdbId: Int?,
        title: String,
        imdbId: String?,
        season: Int,
        episode: Int
    ): String? {
        // A season-level hit is returned with the episode as given; only a series-level hit is
        // re-based onto sequels. E.g. series hit 100 with 25 episodes and sequel 200, episode 30
        // gives "kitsu:200:5".
        if (tvdbId != null) {
            val seasonMapped = kitsuIdForMapping("thetvdb/season", "$tvdbId/$season")
            if (seasonMapped != null) return "kitsu:$seasonMapped:$episode"
            val seriesMapped = kitsuIdForMapping("thetvdb/series", tvdbId.toString())
            if (seriesMapped != null) {
                val (resolvedId, resolvedEpisode) = resolveValidatedEpisode(seriesMapped, tmdbId, season, episode)
                return "kitsu:$resolvedId:$resolvedEpisode"
            }
        }
        // With no TVDB hit, a blank title ends the lookup with null and sends no request.
        if (title.isBlank()) return null
        // coroutineScope returns only after every child the remaining step launches has finished,
        // and it cancels them all if one fails.
        return coroutineScope { AnimeMapperResolveTier4TitleSearchClosure2(title, this@AnimeMapper, tmdbId, season, episode)(this) }
    }

    /** First anime of a Kitsu title search, cached by title; null when nothing matches. */
    internal suspend fun searchKitsuByTitle(title: String): Int? {
        // A failed request and an empty result both return null here, before anything is cached;
        // only a found id is stored.
        val found = try {
            kitsuApi.searchAnime(title).data.orEmpty().firstOrNull()?.id?.toIntOrNull()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        } ?: return null
        // The key is lower-cased and trimmed, while the search itself used the title as given.
        cacheMutex.withLock { titleToKitsuCache[title.lowercase().trim()] = found }
        return found
    }

    /**
     * Moves an episode number past the end of a Kitsu entry onto its sequels: episode 30 of an
     * entry with 25 episodes becomes episode 5 of the sequel. Stops where a count or sequel is
     * unknown.
     */
    internal suspend fun resolveValidatedEpisode(kitsuId: Int, tmdbId: Int?, season: Int, episode: Int): Pair<Int, Int> {
        val count = AnimeMapperResolveTierArmClosure2x1(this)
        var id = kitsuId
        var ep = episode
        // Each pass either stops or moves onto the sequel. E.g. entry 1 (12 episodes) with sequel
        // 2 (12) and then 3 (count unknown), episode 30: 30>12 gives ep 18 on 2, 18>12 gives ep 6
        // on 3, and the unknown count returns (3, 6). After MAX_SEQUEL_HOPS passes the current
        // pair is returned even if it is still past the end, which also bounds a chain that loops.
        repeat(MAX_SEQUEL_HOPS) {
            val total = count(id) ?: return id to ep
            // Episodes at or below the count, including 0 or negative ones, come back unchanged.
            if (ep <= total) return id to ep
            val sequel = sequelOf(id) ?: return id to ep
            ep -= total
            id = sequel
        }
        return id to ep
    }

    /** Episode count of a Kitsu anime, cached; null when Kitsu does not know it. */
    internal suspend fun getKitsuEpisodeCount(kitsuId: Int): Int? {
        episodeCountCache[kitsuId]?.let { return it }
        val count = try {
            kitsuApi.getAnime(kitsuId).data?.attributes?.episodeCount
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        // A zero or negative count is treated as unknown: it is neither cached nor returned.
        if (count != null && count > 0) episodeCountCache[kitsuId] = count
        return count?.takeIf { it > 0 }
    }

    /**
     * Display seasons for a TMDB season of [tmdbEpisodeCount] episodes mapped to Kitsu entry
     * [kitsuId]: the entry and its sequels each become one display season, numbered from
     * [firstDisplaySeason]. Null when the title is a single entry (nothing to split).
     */
    suspend fun seasonStructure(kitsuId: Int, tmdbSeason: Int, tmdbEpisodeCount: Int, firstDisplaySeason: Int = tmdbSeason): AnimeSeasonStructure? {
        val seasons = linkedMapOf<Int, List<AnimeSeasonStructure.TmdbRange>>()
        var id: Int? = kitsuId
        var next = 1
        var display = firstDisplaySeason
        // Gives each Kitsu entry of the sequel chain the next run of TMDB episodes. E.g. 50
        // episodes with counts 25 and 25, starting at season 1: display 1 gets 1..25, display 2
        // gets 26..50, next becomes 51 and the walk ends.
        while (id != null && next <= tmdbEpisodeCount && seasons.size < MAX_SEQUEL_HOPS) {
            // An unknown count takes all remaining episodes, which ends the walk. Known counts are
            // positive, so next always advances.
            val count = getKitsuEpisodeCount(id) ?: (tmdbEpisodeCount - next + 1)
            // A count larger than what is left is cut at the season's last episode.
            val last = (next + count - 1).coerceAtMost(tmdbEpisodeCount)
            seasons[display++] = listOf(AnimeSeasonStructure.TmdbRange(tmdbSeason, next, last))
            next = last + 1
            // No sequel request is made once the episodes are used up.
            id = if (next <= tmdbEpisodeCount) sequelOf(id) else null
        }
        // Episodes left after the chain ends or the hop limit is reached form one final display
        // season.
        if (next <= tmdbEpisodeCount) {
            seasons[display] = listOf(AnimeSeasonStructure.TmdbRange(tmdbSeason, next, tmdbEpisodeCount))
        }
        // A single display season, or none when tmdbEpisodeCount is below 1, means there is
        // nothing to split.
        return if (seasons.size > 1) AnimeSeasonStructure(seasons) else null
    }

    /** Kitsu id of a TVDB mapping ("thetvdb/series" or "thetvdb/season"), cached, null on none. */
    suspend fun kitsuIdForMapping(externalSite: String, externalId: String): Int? {
        // Site and id together form the key, so the same id under two sites gets separate entries.
        val key = "$externalSite:$externalId"
        // Testing for the key, not the value, lets a cached "no mapping" null return without a
        // request. The lock is not held during the request, so concurrent misses on one key each
        // fetch.
        cacheMutex.withLock { if (key in externalToKitsuCache) return externalToKitsuCache[key] }
        val id = try {
            val response = kitsuApi.getMappings(externalSite, externalId)
            // Prefers the data entry whose site and id match exactly, then falls back to the first
            // included anime.
            response.data.orEmpty()
                .firstOrNull { it.attributes?.externalSite == externalSite && it.attributes.externalId == externalId }
                ?.relationships?.item?.data?.id?.toIntOrNull()
                ?: response.included.orEmpty().firstOrNull { it.type == "anime" }?.id?.toIntOrNull()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A failed lookup is not cached, so a later call tries again.
            return null
        }
        cacheMutex.withLock { externalToKitsuCache[key] = id }
        return id
    }

    /** Kitsu id of the sequel of [kitsuId], cached; null when it has none or the lookup fails. */
    private suspend fun sequelOf(kitsuId: Int): Int? {
        sequelCache[kitsuId]?.let { return it }
        val sequel = try {
            val response = kitsuApi.getMediaRelationships(kitsuId)
            // Takes the first relationship with role "sequel", and only if its destination is an
            // anime or has no type.
            response.data.orEmpty()
                .firstOrNull { it.attributes?.role == "sequel" }
                ?.relationships?.destination?.data
                ?.takeIf { it.type == null || it.type == "anime" }
                ?.id?.toIntOrNull()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        if (sequel != null) sequelCache[kitsuId] = sequel
        return sequel
    }

    companion object {
        private const val ANIMATION_GENRE_ID = 16
        /**
         * Bounds both sequel walks: the passes in resolveValidatedEpisode and the looped display
         * seasons in seasonStructure.
         */
        private const val MAX_SEQUEL_HOPS = 12
    }
}
