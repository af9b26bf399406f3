/*
 * Checks ContinueWatchingItem.toMediaItem, which turns a saved continue-watching entry into the
 * card its row shows. The card carries a resume subtitle, the minutes left, which images fill
 * which slots, and, for series, the episode labels and counts. The movie helper fixes a two-hour
 * runtime label and leaves each test to vary only progress, stored position and runtime.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** How a continue-watching entry becomes the card of the continue watching row. */
class ContinueWatchingItemTest {
    /**
     * durationSeconds defaults to 0, so unless it is given the runtime is read from the duration
     * label.
     */
    private fun movie(progress: Int, resume: Long = 0L, duration: String = "2h 0m", seconds: Long = 0L) =
        ContinueWatchingItem(
            id = 1, title = "Film", mediaType = MediaType.MOVIE, progress = progress,
            resumePositionSeconds = resume, durationSeconds = seconds, duration = duration,
            posterPath = null, backdropPath = "back.jpg", episodeStillPath = "still.jpg",
        )

    @Test
    fun anInProgressMovieResumesFromItsEstimatedPositionWithTheTimeLeft() {
        // 2h runtime read from the label, 40% watched: resume at 48:00, 72 minutes left.
        val card = movie(progress = 40).toMediaItem()
        assertEquals("Continue from 48:00", card.subtitle)
        assertEquals(72, card.timeRemainingMinutes)
        // Hiding the main meta badges goes with showing a time left; the nearly finished case
        // below has neither.
        assertTrue(card.hidePrimaryMetaBadges)
        // Without a poster the backdrop stands in; the episode still is the continue thumbnail.
        assertEquals("back.jpg", card.image)
        assertEquals("back.jpg", card.backdrop)
        assertEquals("still.jpg", card.episodeStill)
    }

    @Test
    fun aStoredPositionWinsAndAlmostFinishedItemsShowNoTimeLeft() {
        // The stored 5025 s reads as 1:23:45 and wins over the 50% estimate; against 7200 s, 2175
        // s remain, which is 36 whole minutes.
        val stored = movie(progress = 50, resume = 5025L, seconds = 7200L).toMediaItem()
        assertEquals("Continue from 1:23:45", stored.subtitle)
        assertEquals(36, stored.timeRemainingMinutes)

        // At 95% of two hours only 6 minutes remain, and no time left is shown.
        val nearlyDone = movie(progress = 95).toMediaItem()
        assertNull(nearlyDone.timeRemainingMinutes)
        assertFalse(nearlyDone.hidePrimaryMetaBadges)

        // At 5% or less nothing counts as started, and an unreadable runtime gives no position.
        assertEquals("Continue", movie(progress = 5).toMediaItem().subtitle)
        assertEquals("Continue", movie(progress = 40, duration = "").toMediaItem().subtitle)
    }

    @Test
    fun episodesShowTheirDisplayNumbersAndCappedEpisodeCounts() {
        // season and episode are the stored numbers, while displaySeason and displayEpisode are
        // what the label shows.
        val episode = ContinueWatchingItem(
            id = 2, title = "Show", mediaType = MediaType.TV, progress = 0,
            season = 3, episode = 4, displaySeason = 1, displayEpisode = 16,
            totalEpisodes = 10, watchedEpisodes = 12,
        ).toMediaItem()
        assertEquals("Continue S1E16", episode.subtitle)
        // The label uses the display numbers, but nextEpisode keeps the stored season 3.
        assertEquals(3, episode.nextEpisode?.seasonNumber)
        assertEquals(10, episode.totalEpisodes)
        // The watched count of 12 is capped at the total of 10.
        assertEquals(10, episode.watchedEpisodes)
    }
}
