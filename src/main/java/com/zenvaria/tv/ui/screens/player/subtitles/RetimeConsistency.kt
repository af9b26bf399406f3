/*
 * Tests whether a subtitle retime stays aligned across the whole film. It pairs retimed cue starts
 * with nearby reference starts and compares the median residuals of successive groups of pairs.
 * pairs() builds the matches from an AutoSyncTimelineRetimeResult, and check() turns them into a
 * Verdict. placementProfile() gives a short text of how the first and last cues moved.
 */
package com.zenvaria.tv.ui.screens.player.subtitles

import kotlin.math.abs

/**
 * Checks that a retime holds over the whole file: the residuals between retimed cue starts and
 * the reference starts they land on must stay level from the first window of the film to the
 * last, which a fit that is right only in one stretch does not do.
 */
object RetimeConsistency {

    /** A retimed target start and the reference start it landed on. */
    data class MatchedStart(val retimedMs: Long, val referenceMs: Long) {
        /**
         * Positive when the reference start is later than the retimed one.
         */
        val residualMs: Long get() = referenceMs - retimedMs
    }

    /** The verdict: the median residual of each window, their spread and whether it [fits]. */
    data class Verdict(val fits: Boolean, val windowMedians: List<Long>, val spreadMs: Long)

    private const val WINDOWS = 4
    private const val MIN_PAIRS_PER_WINDOW = 3
    private const val MATCH_TOLERANCE_MS = 800L
    private const val MAX_SPREAD_MS = 350L

    /**
     * The retimed start of each cue of [target] (from [retime]'s cues, in the same order) paired
     * with the nearest [reference] start within [MATCH_TOLERANCE_MS].
     */
    fun pairs(
        retime: AutoSyncTimelineRetimeResult,
        reference: List<SubtitleSyncMatcher.TimedCue>,
        target: List<SubtitleSyncMatcher.TimedCue>,
    ): List<MatchedStart> {
        if (reference.isEmpty()) return emptyList()
        val refStarts = reference.map { it.startMs }.sorted().toLongArray()
        // A cue past the end of retime.cues is placed by the linear alignment instead: a scale of
        // 1.001, a start of 60,000 ms and an intercept of 500 give 60,560 ms.
        return target.indices.mapNotNull { i ->
            val retimed = retime.cues.getOrNull(i)?.startTimeMs
                ?: (retime.alignmentScale * target[i].startMs + retime.alignmentInterceptMs).toLong()
            val nearest = AutoSyncTimelineRetimer.nearest(refStarts, retimed)
            // Cues with no reference start within 800 ms are dropped, so the pairs need not line
            // up one to one with target.
            if (abs(nearest - retimed) <= MATCH_TOLERANCE_MS) MatchedStart(retimed, nearest) else null
        }
    }

    /**
     * Splits [pairs] into [WINDOWS] windows in time order; the fit holds when the median
     * residuals of the windows with enough pairs lie within [MAX_SPREAD_MS] of each other. Fewer
     * than two such windows give no evidence against it.
     */
    fun check(pairs: List<MatchedStart>): Verdict {
        val sorted = pairs.sortedBy { it.retimedMs }
        if (sorted.isEmpty()) return Verdict(true, emptyList(), 0L)
        // Windows hold equal counts of pairs in time order, not equal stretches of time. For
        // example, 10 pairs give windows of 3, 3, 3 and 1, and the last is then dropped for having
        // fewer than MIN_PAIRS_PER_WINDOW.
        val size = (sorted.size + WINDOWS - 1) / WINDOWS
        // Each window's median is the element at size / 2 of its sorted residuals, which is the
        // upper middle for even sizes.
        val medians = sorted.chunked(maxOf(1, size))
            .filter { it.size >= MIN_PAIRS_PER_WINDOW }
            .map { window -> window.map { it.residualMs }.sorted()[window.size / 2] }
        val spread = if (medians.isEmpty()) 0L else medians.max() - medians.min()
        // Medians of 120, 200 and 400 ms spread 280 ms and fit. A single qualifying window always
        // fits.
        return Verdict(medians.size < 2 || spread <= MAX_SPREAD_MS, medians, spread)
    }

    /** Where the retime put the first and last cue, and by how much it moved them. */
    fun placementProfile(retime: AutoSyncTimelineRetimeResult): String {
        // last() is reached only when there is at least one cue, because the empty case has
        // already returned.
        val first = retime.cues.firstOrNull() ?: return "empty"
        val last = retime.cues.last()
        return "first ${first.originalStartTimeMs}->${first.startTimeMs} (${first.startTimeMs - first.originalStartTimeMs}), " +
            "last ${last.originalStartTimeMs}->${last.startTimeMs} (${last.startTimeMs - last.originalStartTimeMs})"
    }
}
