/*
 * Maps TMDB episode numbers onto display seasons built from Kitsu entries;
 * AnimeMapper.seasonStructure builds the map and identityForTmdb reads it.
 */
package com.zenvaria.tv.util

import com.zenvaria.tv.data.model.EpisodeIdentity

/**
 * Display seasons of an anime built from Kitsu's entries: each display season covers one or more
 * ranges of TMDB episodes. For example a TMDB season 1 of 50 episodes split into Kitsu entries of
 * 25 and 25 gives display season 2 for TMDB S1E26..S1E50, so TMDB S1E30 shows as S2E5.
 */
data class AnimeSeasonStructure(
    /** Ranges of each display season, keyed by display season number, in episode order. */
    val seasons: Map<Int, List<TmdbRange>>
) {
    /** TMDB episodes [firstEpisode]..[lastEpisode] of [tmdbSeason]. */
    data class TmdbRange(
        val tmdbSeason: Int,
        val firstEpisode: Int,
        val lastEpisode: Int
    )

    /**
     * Display identity of a TMDB episode, or null when no display season covers it.
     */
    fun identityForTmdb(season: Int, episode: Int): EpisodeIdentity? {
        /**
         * Display seasons are searched in ascending order, so the lowest one wins if ranges
         * overlap.
         */
        for ((displaySeason, ranges) in seasons.toSortedMap()) {
            var offset = 0
            for (range in ranges) {
                if (range.tmdbSeason == season && episode in range.firstEpisode..range.lastEpisode) {
                    return EpisodeIdentity(displaySeason, offset + episode - range.firstEpisode + 1, season, episode)
                }
                // The offset counts episodes of earlier ranges in the same display season, so
                // numbering carries on across ranges. E.g. with ranges S1E1..10 and S2E1..5, TMDB
                // S2E3 becomes episode 10+3-1+1 = 13.
                offset += range.lastEpisode - range.firstEpisode + 1
            }
        }
        return null
    }
}
