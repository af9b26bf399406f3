/*
 * Checks that adjacentTmdbEpisodeIdentity finds the previous and next episodes using in-memory
 * loaders. Also checks how animeEpisodesForDisplay renumbers a season. The loaders are plain
 * lambdas over a fixed map, so a failure is simulated by making a loader throw.
 */
package com.zenvaria.tv.util

import com.zenvaria.tv.data.model.AnimeStructuringStyle
import com.zenvaria.tv.data.model.Episode
import com.zenvaria.tv.data.model.EpisodeIdentity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

/** Episode order for next/previous and the renumbering of anime seasons for display. */
class AnimeEpisodeOrderingTest {
    /**
     * Season 1 is listed out of order and season 2 is empty, so the results show sorting by
     * episode and the skipping of empty seasons.
     */
    private val seasons = mapOf(
        1 to listOf(Episode(1, 2), Episode(1, 1), Episode(1, 3)),
        2 to emptyList(),
        3 to listOf(Episode(3, 1), Episode(3, 2))
    )

    private fun adjacent(season: Int, episode: Int, forward: Boolean) = runBlocking {
        adjacentTmdbEpisodeIdentity(
            EpisodeIdentity.canonical(season, episode),
            forward,
            loadEpisodes = { seasons[it].orEmpty() },
            loadSeasonNumbers = { listOf(0, 3, 1, 2, 3) }
        )
    }

    @Test
    fun neighboursFollowEpisodeOrderAndSkipEmptySeasons() {
        // Episode 1 is followed by 2 even though 2 is listed first.
        assertEquals(EpisodeIdentity.canonical(1, 2), adjacent(1, 1, forward = true))
        // Going forward from the last episode of season 1 skips empty season 2 and lands on the
        // first episode of season 3.
        assertEquals(EpisodeIdentity.canonical(3, 1), adjacent(1, 3, forward = true))
        assertEquals(EpisodeIdentity.canonical(1, 3), adjacent(3, 1, forward = false))
        // The last episode of the last season has no next episode.
        assertNull(adjacent(3, 2, forward = true))
        // An episode missing from its own season has no neighbour.
        assertNull(adjacent(1, 9, forward = true))
    }

    @Test
    fun aFailedLoadGivesNoNeighbour() {
        // A loader that throws yields null instead of propagating the error.
        val result = runBlocking {
            adjacentTmdbEpisodeIdentity(
                EpisodeIdentity.canonical(1, 1), true,
                loadEpisodes = { error("offline") },
                loadSeasonNumbers = { listOf(1) }
            )
        }
        assertNull(result)
    }

    @Test
    fun animeSeasonsAreRenumberedFromOneKeepingTmdbNumbers() {
        val source = listOf(Episode(1, 13), Episode(1, 14))

        // With JAPANESE style on anime, TMDB episodes 1x13 and 1x14 are shown as 2x1 and 2x2,
        // while the TMDB numbers stay as they were.
        val shown = animeEpisodesForDisplay(source, AnimeStructuringStyle.JAPANESE, isAnime = true, displaySeason = 2)

        assertEquals(listOf(2 to 1, 2 to 2), shown.map { it.seasonNumber to it.episodeNumber })
        assertEquals(listOf(1 to 13, 1 to 14), shown.map { it.tmdbSeasonNumber to it.tmdbEpisodeNumber })
        // The same list instance comes back unchanged in three cases: standard style, non-anime
        // content, and a season that already starts at episode 1.
        assertSame(source, animeEpisodesForDisplay(source, AnimeStructuringStyle.STANDARD, true, 2))
        assertSame(source, animeEpisodesForDisplay(source, AnimeStructuringStyle.JAPANESE, false, 2))
        val fromOne = listOf(Episode(1, 1))
        assertSame(fromOne, animeEpisodesForDisplay(fromOne, AnimeStructuringStyle.JAPANESE, true, 2))
    }
}
