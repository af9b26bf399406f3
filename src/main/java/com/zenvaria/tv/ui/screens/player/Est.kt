package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher

/**
 * One subtitle candidate: the subtitle, its cues, its plain timing score, the
 * offset match found for it (if any) and the per-segment offsets.
 *
 * [segments] is null when per-segment offsets were not computed.
 */
data class Est(
    val sub: Subtitle,
    val cues: List<SubtitleSyncMatcher.TimedCue>,
    val normal: Double,
    val offset: SubtitleSyncMatcher.OffsetMatch?,
    val segments: List<Long>? = null,
) {
    /**
     * True when there are at least three segment offsets, the first exceeds the
     * last by more than 500 ms, and consecutive offsets never change direction.
     */
    val drifting: Boolean
        get() {
            val segs = segments ?: return false
            // Example: offsets 2000, 1200, 400 give a 1600 ms decrease and count; 400, 1200, 2000
            // fail here, since first minus last is negative.
            if (segs.size < 3 || segs.first() - segs.last() <= 500) {
                return false
            }
            val pairs = segs.zipWithNext()
            // Equal neighbours satisfy either direction, so a flat stretch does not break the
            // monotonic check.
            return pairs.all { (before, after) -> after >= before } || pairs.all { (b, a) -> a <= b }
        }

    /**
     * True when there are at least three segment offsets and all of them lie
     * more than one second away from zero on the same side.
     */
    val misalignedAsAuthored: Boolean
        get() {
            val segs = segments ?: return false
            if (segs.size < 3) return false
            // Offsets of exactly 1000 or -1000 do not count as misaligned.
            return segs.all { it > 1_000 } || segs.all { it < -1_000 }
        }

    /** Median of the segment offsets, or null when they were not computed. */
    val offsetMedian: Long?
        get() {
            val segs = segments ?: return null
            // For an even count this takes the upper middle: for 100, 300, 500, 700 it returns
            // 500. An empty list throws.
            return segs.sorted()[segs.size / 2]
        }
}
