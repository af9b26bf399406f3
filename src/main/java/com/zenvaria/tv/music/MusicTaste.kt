package com.zenvaria.tv.music

import kotlin.math.pow
import kotlin.random.Random

/**
 * Locally kept music taste: recency-weighted play counts per artist, recent searches and
 * recently played tracks.
 */
data class MusicTaste(
    val artists: List<MusicTasteArtist> = emptyList(),
    val searches: List<MusicTasteSearch> = emptyList(),
    /** Tracks already played, newest first. */
    val recent: List<MusicTrack> = emptyList(),
) {
    /**
     * Recent tracks are ignored here, so a taste with only played tracks still counts as empty.
     */
    fun isEmpty(): Boolean = artists.isEmpty() && searches.isEmpty()

    /**
     * Upsert by normalized artist name so "Bicep" and "BICEP" are one artist, not two rows.
     */
    fun recordPlay(artist: String, now: Long): MusicTaste {
        val primary = primaryArtist(artist)
        if (primary.isEmpty()) return this
        val key = SpotifyImport.normalize(primary)
        // The match is removed by identity below, so only that one row is replaced and its play
        // count carries over.
        val existing = artists.firstOrNull { SpotifyImport.normalize(it.name) == key }
        val bumped = MusicTasteArtist(
            name = primary,
            plays = (existing?.plays ?: 0) + 1,
            lastPlayed = now,
        )
        // Rows are re-ranked by decayed score and capped at 40, so a fresh artist with one play
        // can fall off if forty others still outscore it.
        return copy(
            artists = (listOf(bumped) + artists.filterNot { it === existing })
                .sortedByDescending { score(it, now) }
                .take(MAX_ARTISTS)
        )
    }

    /**
     * Records the track's artist and puts the track at the head of [recent].
     */
    fun recordPlay(track: MusicTrack, now: Long): MusicTaste =
        recordPlay(track.artist, now).copy(recent = (listOf(track) + recent.filterNot { it.id == track.id }).take(MAX_RECENT))

    /**
     * Puts the search first and drops earlier searches that it repeats or contains.
     */
    fun recordSearch(query: String, now: Long): MusicTaste {
        // Whitespace is collapsed first, so padding cannot push a short query past the length
        // check.
        val clean = query.trim().replace(Regex("\\s+"), " ")
        if (clean.length < MIN_QUERY) return this

        val key = SpotifyImport.normalize(clean)
        val kept = searches.filterNot {
            val existing = SpotifyImport.normalize(it.query)
            // Earlier, shorter searches contained in the new one are dropped, so typing "radi" and
            // then "radiohead" keeps only "radiohead".
            existing == key || key.contains(existing)
        }
        return copy(searches = (listOf(MusicTasteSearch(clean, now)) + kept).take(MAX_SEARCHES))
    }

    /**
     * Which artists the next daily mix is built from.
     *
     * The top artist by score, then the next few shuffled with [day] as the seed, so the rest
     * rotates from day to day.
     */
    fun artistsForToday(now: Long, day: Long, count: Int = 2): List<String> {
        val top = artists
            .sortedByDescending { score(it, now) }
            .map { it.name }
        if (top.isEmpty()) return emptyList()

        // Seeding with the day keeps the pick stable for that whole day. With count 2, the result
        // is the top artist plus one of the next five.
        return (listOf(top.first()) + top.drop(1).take(ROTATION_POOL).shuffled(Random(day)))
            .take(count)
    }

    /**
     * The most recent search queries, newest first.
     */
    fun recentSearches(count: Int = 3): List<String> = searches.take(count).map { it.query }

    /** Drops entries that a lenient decoder may have left null or blank. */
    @Suppress("USELESS_ELVIS", "SENSELESS_COMPARISON")
    fun sanitized(): MusicTaste = MusicTaste(
        artists = (artists ?: emptyList()).filter { it != null && it.name != null && it.name.isNotBlank() },
        searches = (searches ?: emptyList()).filter { it != null && it.query != null && it.query.isNotBlank() },
        recent = (recent ?: emptyList()).filter { it != null && it.id != null && it.streamUrl != null },
    )

    companion object {
        const val MAX_RECENT = 30
        private const val MAX_ARTISTS = 40
        private const val MAX_SEARCHES = 15

        /** Shorter queries are not recorded. */
        private const val MIN_QUERY = 3

        /** How many artists after the top one the daily rotation draws from. */
        private const val ROTATION_POOL = 5

        /** After three weeks an artist's plays count half — and since it's exponential, never nothing. */
        private const val HALF_LIFE_DAYS = 21.0

        /**
         * The first credited artist, with featured artists and list separators cut off.
         */
        fun primaryArtist(artist: String): String =
            artist.split(Regex("""(?i)\s+(feat\.?|ft\.?|featuring)\s+|\s*[,;/]\s*"""))
                .first()
                .trim()

        fun score(artist: MusicTasteArtist, now: Long): Double {
            // Future timestamps count as zero age. For example, 8 plays last heard 42 days ago
            // score 8 × 0.5² = 2.0.
            val daysAgo = ((now - artist.lastPlayed).coerceAtLeast(0)) / 86_400_000.0
            return artist.plays * 0.5.pow(daysAgo / HALF_LIFE_DAYS)
        }
    }
}
