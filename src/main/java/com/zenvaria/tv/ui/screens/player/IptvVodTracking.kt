/*
 * Pure rules for playback progress reporting: which playbacks count as matched IPTV VOD, when a
 * progress report is due, what duration to report, and a capped percent estimate when the real
 * duration is unknown.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.IptvVodSourceIds
import com.zenvaria.tv.data.model.MediaType

internal fun isMatchedIptvVodPlayback(
    mediaType: MediaType,
    mediaId: Int,
    season: Int?,
    episode: Int?,
    addonId: String,
    explicitlyLive: Boolean = false,
): Boolean {
    // Being explicitly live overrides everything; a non-positive media id or a non-VOD addon also
    // never matches.
    if (explicitlyLive || mediaId <= 0 || !IptvVodSourceIds.isIptvVodAddonId(addonId)) return false
    return when (mediaType) {
        MediaType.MOVIE -> true
        // For example, season 0 with episode 1 matches, while episode 0 or a missing season does
        // not.
        MediaType.TV -> season != null && season >= 0 && episode != null && episode > 0
    }
}

/** Reports on play-state changes and backward seeks, every 3 seconds while playing, and on any change while paused. */
internal fun shouldReportPlaybackProgress(
    previousSecond: Long,
    currentSecond: Long,
    previousPlaying: Boolean?,
    playing: Boolean,
): Boolean =
    previousSecond < 0L ||
        previousPlaying != playing ||
        currentSecond < previousSecond ||
        if (playing) {
            // For example, with previous second 10 while playing, second 12 is skipped and second
            // 13 reports.
            currentSecond - previousSecond >= 3L
        } else {
            // While paused, any change of second (such as a forward seek) reports.
            currentSecond != previousSecond
        }

/** Estimates progress from the expected duration, capped at 79% until playback has ended. */
internal fun unknownDurationVodProgress(
    positionMs: Long,
    expectedDurationMs: Long,
    ended: Boolean,
): IptvVodTrackingProgress {
    val durationMs = expectedDurationMs.coerceAtLeast(0L)
    // For example, position 3,000,000 ms of an expected 3,600,000 ms gives 83.3, which is capped
    // to 79.
    val percent = when {
        ended -> 100f
        durationMs > 0L -> {
            ((positionMs.coerceAtLeast(0L).toDouble() / durationMs.toDouble()) * 100.0)
                .toFloat()
                .coerceIn(0f, 79f)
        }
        else -> 0f
    }
    // The returned duration is the clamped expected one, so a negative expectation is reported as
    // 0 with 0%.
    return IptvVodTrackingProgress(durationMs, percent)
}

internal fun canReportPlaybackProgress(
    positionMs: Long,
    durationMs: Long,
    matchedIptvVod: Boolean,
): Boolean = positionMs > 0L && (durationMs > 0L || matchedIptvVod)

/**
 * A live timeline on a matched IPTV VOD reports 0, as does an unknown duration; for example 5000
 * ms on a live timeline that is not matched still reports 5000.
 */
internal fun playbackTrackingDurationMs(
    durationMs: Long,
    liveTimeline: Boolean,
    matchedIptvVod: Boolean,
): Long = if (durationMs > 0L && (!liveTimeline || !matchedIptvVod)) {
    durationMs
} else {
    0L
}
