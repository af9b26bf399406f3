package com.zenvaria.tv.data.model

/**
 * An episode of a series season as shown on details and in the player.
 */
data class Episode(
    val seasonNumber: Int,
    val episodeNumber: Int,
    val name: String = "",
    val airDate: String? = null,
    val imdbRating: String = "",
    val isWatched: Boolean = false,
    val identity: EpisodeIdentity = EpisodeIdentity.canonical(seasonNumber, episodeNumber)
) {
    /** TMDB season number, kept when the episode is renumbered for display. */
    val tmdbSeasonNumber: Int
        get() = identity.tmdbSeason

    /** TMDB episode number, kept when the episode is renumbered for display. */
    val tmdbEpisodeNumber: Int
        get() = identity.tmdbEpisode
}
