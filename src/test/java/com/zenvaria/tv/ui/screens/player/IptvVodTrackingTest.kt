/*
 * Checks the pure rules the player uses for an IPTV provider's VOD file: which playbacks count as
 * matched, how progress is estimated when the file reports no duration, and when progress may be
 * reported.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.IptvVodSourceIds
import com.zenvaria.tv.data.model.MediaType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the player tracks an IPTV provider's VOD file by. */
class IptvVodTrackingTest {
    /**
     * The add-on id a matched VOD playback must carry, built for provider "p1".
     */
    private val vod = IptvVodSourceIds.addonIdFor("p1")

    @Test
    fun onlyAMatchedVodFileOfAMovieOrANumberedEpisodeIsTrackedWithItsProgressEstimatedBelowWatched() {
        assertTrue(isMatchedIptvVodPlayback(MediaType.MOVIE, 550, null, null, vod))
        // Specials (season 0) count; an episode without a number, live playback or an add-on's stream do not.
        assertTrue(isMatchedIptvVodPlayback(MediaType.TV, 1399, 0, 1, vod))
        // Season 1 with episode 0 counts as an unnumbered episode and is rejected.
        assertFalse(isMatchedIptvVodPlayback(MediaType.TV, 1399, 1, 0, vod))
        assertFalse(isMatchedIptvVodPlayback(MediaType.MOVIE, 550, null, null, vod, explicitlyLive = true))
        assertFalse(isMatchedIptvVodPlayback(MediaType.MOVIE, 550, null, null, "org.test.addon"))
        // Media id 0 does not match, even on the VOD add-on.
        assertFalse(isMatchedIptvVodPlayback(MediaType.MOVIE, 0, null, null, vod))

        // A file with no duration of its own is measured against the expected one, never past 79 % until it ends.
        assertEquals(50f, unknownDurationVodProgress(1_800_000L, 3_600_000L, ended = false).percent)
        // 3,300,000 of 3,600,000 ms is about 91.7 %, so the estimate is capped at 79.
        assertEquals(79f, unknownDurationVodProgress(3_300_000L, 3_600_000L, ended = false).percent)
        assertEquals(100f, unknownDurationVodProgress(3_300_000L, 3_600_000L, ended = true).percent)
        // Position 10,000 ms with a zero duration may be reported only for a matched VOD file.
        assertTrue(canReportPlaybackProgress(10_000L, 0L, matchedIptvVod = true))
        assertFalse(canReportPlaybackProgress(10_000L, 0L, matchedIptvVod = false))
    }
}
