/*
 * Pairs an episode's displayed numbers with its TMDB numbers, so renumbered anime episodes still
 * map back to TMDB.
 */
package com.zenvaria.tv.data.model

/**
 * Identifies an episode by its displayed numbers and the TMDB numbers it stands for; they differ
 * when anime episodes are renumbered for display.
 */
data class EpisodeIdentity(
    val displaySeason: Int,
    val displayEpisode: Int,
    val tmdbSeason: Int,
    val tmdbEpisode: Int
) {
    /**
     * Episode uses this as its default identity.
     */
    companion object {
        /** An identity whose display numbers equal the TMDB ones. */
        fun canonical(season: Int, episode: Int): EpisodeIdentity =
            EpisodeIdentity(season, episode, season, episode)
    }
}
