package com.zenvaria.tv.util

import com.zenvaria.tv.data.model.AnimeStructuringStyle
import com.zenvaria.tv.data.model.Episode
import com.zenvaria.tv.data.model.EpisodeIdentity
import java.util.concurrent.CancellationException

/**
 * Returns the TMDB identity of the episode next to [current] (after it when [forward], before it
 * otherwise). When the current season has no such neighbour, the nearest later (or earlier)
 * season with episodes is used. Returns null when nothing is found or loading fails.
 */
suspend fun adjacentTmdbEpisodeIdentity(
    current: EpisodeIdentity,
    forward: Boolean,
    loadEpisodes: suspend (Int) -> List<Episode>,
    loadSeasonNumbers: suspend () -> List<Int>
): EpisodeIdentity? = try {
    val currentEpisodes = loadEpisodes(current.tmdbSeason).orderedForSeason(current.tmdbSeason)
    // If the current episode is not in its own season's list, no neighbour is guessed and null is
    // returned.
    if (currentEpisodes.none { it.tmdbEpisodeNumber == current.tmdbEpisode }) return null
    (if (forward) {
        currentEpisodes.firstOrNull { candidate -> candidate.tmdbEpisodeNumber > current.tmdbEpisode }
    } else {
        currentEpisodes.lastOrNull { candidate -> candidate.tmdbEpisodeNumber < current.tmdbEpisode }
    })?.let { return it.canonicalIdentity() }

    // Season 0 and below are dropped; later seasons are scanned ascending when going forward and
    // descending when going back, so the nearest one is tried first.
    val seasons = loadSeasonNumbers()
        .distinct()
        .filter { it > 0 && (if (forward) it > current.tmdbSeason else it < current.tmdbSeason) }
        .sorted()
        .let { if (forward) it else it.reversed() }
    for (season in seasons) {
        val episodes = loadEpisodes(season).orderedForSeason(season)
        val target = if (forward) episodes.firstOrNull() else episodes.lastOrNull()
        // A season with no valid episodes is skipped rather than ending the search.
        if (target != null) return target.canonicalIdentity()
    }
    null
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    null
}

private fun Episode.canonicalIdentity(): EpisodeIdentity =
    EpisodeIdentity.canonical(tmdbSeasonNumber, tmdbEpisodeNumber)

/**
 * Episodes tagged with another season or a non-positive number are ignored, so mixed lists cannot
 * yield a wrong neighbour.
 */
private fun List<Episode>.orderedForSeason(season: Int): List<Episode> = this
    .filter { it.tmdbSeasonNumber == season && it.tmdbEpisodeNumber > 0 }
    .sortedBy { it.tmdbEpisodeNumber }

fun animeEpisodesForDisplay(
    episodes: List<Episode>,
    style: AnimeStructuringStyle,
    isAnime: Boolean,
    displaySeason: Int,
): List<Episode> {
    if (style == AnimeStructuringStyle.STANDARD || !isAnime || episodes.isEmpty()) return episodes
    // Episodes that already start at 1 keep their numbering
    if (episodes.first().episodeNumber == 1) return episodes
    // Renumber sequentially within the display season, keeping the source numbering in the identity
    return episodes.mapIndexed { index, episode ->
        val ordinal = index + 1
        // For example, source episodes 13, 14 shown in display season 2 become 1, 2, while the
        // identity keeps 13 and 14.
        episode.copy(
            episodeNumber = ordinal,
            seasonNumber = displaySeason,
            identity = EpisodeIdentity(displaySeason, ordinal, episode.seasonNumber, episode.episodeNumber),
        )
    }
}
