package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * Aligns a target subtitle track onto a reference track's time base.
 *
 * For each candidate clock scale in [SCALES], the target's cue starts are
 * rescaled and matched against the reference's cue starts by offset voting.
 * The best scale/shift pair is reported together with the evidence behind it
 * (matched count, considered count and prominence of the winning offset).
 */
object EmbeddedTimingAligner {

    data class Interval(val startMs: Long, val endMs: Long)

    data class Result(
        /** Target-clock → reference-clock scale (1.0 = no clock difference). */
        val scale: Double,
        /** Median (reference − scaledTarget) over cues that landed near a reference start, in ms. */
        val shiftMs: Long,
        /** Target cues whose nearest reference cue start is within toleranceMs after shifting. */
        val matched: Int,
        /** Target cues landing within 1 s of the reference's span after shifting (never less than [matched]). */
        val considered: Int,
        /** Winning vote window's votes divided by the best window more than 20 bins
         *  away from it (or by 1 when there is none). */
        val prominence: Double
    ) {
        val matchedFraction: Double
            get() = if (considered == 0) 0.0 else matched.toDouble() / considered
        val isPlainShift: Boolean get() = abs(scale - 1.0) < 1e-6

        /**
         * Confidence gate: enough matched cues, a sufficient matched fraction and
         * a winning offset that clearly stands out from any other offset.
         */
        val confident: Boolean
            get() = matched >= EmbeddedTimingAligner.MIN_MATCHED &&
                matchedFraction >= EmbeddedTimingAligner.MIN_FRACTION &&
                prominence >= EmbeddedTimingAligner.MIN_PROMINENCE
    }

    // Width of one offset vote bin.
    private const val BIN_MS = 100L
    /** Sum of the votes in the bins within ±[tolerance] bins of [bin]. */
    private fun windowVotes(
        votes: HashMap<Long, Int>, bin: Long, tolerance: Long
    ): Int {
        var v = 0
        // Bins that are absent count as zero votes, so the window can reach past the edges of the
        // occupied offsets.
        for (k in -tolerance..tolerance) v += votes[bin + k] ?: 0
        return v
    }

    private fun alignStarts(
        ref: LongArray,
        tgt: LongArray,
        maxShiftMs: Long,
        toleranceMs: Long,
        scale: Double
    ): Result? {
        // Offset voting: every reference start within maxShiftMs of a target
        // start votes for their difference, floored into BIN_MS bins.
        val votes = HashMap<Long, Int>()
        var j = 0
        for (ti in tgt.indices) {
            val ts = tgt[ti]
            // A reference start can only vote for this target if it lies in
            // [ts − maxShiftMs, ts + maxShiftMs]. Monotone two-pointer keeps
            // `j` at the first such ref; the inner scan ends once the offset
            // leaves the window.
            while (j < ref.size && ref[j] < ts - maxShiftMs) j++
            var k = j
            while (k < ref.size) {
                val d = ref[k] - ts
                if (d > maxShiftMs) break
                // floorDiv rounds negative offsets down (-1 ms goes to bin -1, not 0), so bins on
                // both sides of zero cover an equal 100 ms.
                val bin = Math.floorDiv(d, BIN_MS)
                votes[bin] = (votes[bin] ?: 0) + 1
                k++
            }
        }
        if (votes.isEmpty()) return null
        // Votes are summed over ±(toleranceMs / BIN_MS) bins, at least one.
        val tolWindow = (toleranceMs / BIN_MS).coerceAtLeast(1L)
        // The bin with the most windowed votes wins; ties go to the offset
        // closest to zero.
        var bestBin = 0L
        var bestVotes = -1
        // Runner-up: the best window among bins more than 20 bins away from the winner.
        var second = 0
        for (bin in votes.keys) {
            val v = windowVotes(votes, bin, tolWindow)
            // Ties on windowed votes favour the smaller absolute bin, which keeps the pick stable
            // whatever order the HashMap yields its keys.
            if (v > bestVotes || (v == bestVotes && kotlin.math.abs(bin) < kotlin.math.abs(bestBin))) {
                bestVotes = v
                bestBin = bin
            }
        }
        for (bin in votes.keys) {
            // Bins within 20 (±2 s) of the winner sit on the same peak, so they are left out of
            // the runner-up. The prominence then compares the winner against a truly separate
            // offset.
            if (kotlin.math.abs(bin - bestBin) <= 20) continue
            val v = windowVotes(votes, bin, tolWindow)
            if (v > second) second = v
        }
        // Offset = bin center, so a floored bin of -3 gives -300 + 50 = -250 ms; the error from
        // binning stays within ±50 ms.
        val offset = bestBin * BIN_MS + BIN_MS / 2            // bin center
        // Refinement: for each target start anchored at the winning offset, the
        // distance to its nearest reference start is collected when it lands
        // within toleranceMs + BIN_MS; the median of those distances is the shift.
        val diffs = ArrayList<Long>()
        val nrs = LongArray(tgt.size)
        for (i in tgt.indices) {
            val anchored = tgt[i] + offset
            val nr = nearest(ref, anchored)
            // Nothing reads nrs afterwards; only diffs feeds the shift.
            nrs[i] = nr - tgt[i]
            // The extra BIN_MS leaves slack for the bin-center rounding, so cues that are off by
            // nearly the full tolerance still count toward the median.
            if (kotlin.math.abs(nr - anchored) <= toleranceMs + BIN_MS) diffs.add(nr - tgt[i])
        }
        if (diffs.isEmpty()) return null
        diffs.sort()
        // Upper median: with an even count it takes the later of the two middle values, so with
        // four diffs it takes index 2.
        val shift = diffs[diffs.size / 2]
        // Target starts that, once shifted, land within the reference span
        // widened by 1 s on each side.
        var traveled = 0
        val refFirst = ref.first()
        val refLast = ref.last()
        for (ts in tgt) {
            val a = ts + shift
            if (a in (refFirst - 1000)..(refLast + 1000)) traveled++
        }
        // Target starts that, once shifted, lie within toleranceMs of a reference start.
        var pairStarts = 0
        for (ts in tgt) if (kotlin.math.abs(nearest(ref, ts + shift) - (ts + shift)) <= toleranceMs) pairStarts++
        return Result(
            scale,
            shift,
            matched = pairStarts,
            considered = maxOf(traveled, pairStarts),
            prominence = bestVotes.toDouble() / second.coerceAtLeast(1)
        )
    }

    /** Nearest element of a sorted LongArray to [x]. */
    private fun nearest(sorted: LongArray, x: Long): Long {
        var lo = 0
        var hi = sorted.size - 1
        while (lo < hi) {
            val mid = (lo + hi) ushr 1
            if (sorted[mid] < x) lo = mid + 1 else hi = mid
        }
        val cand = sorted[lo]
        // lo is the first element not below x, or the last one when all are smaller; the only
        // other candidate is its predecessor. Ties pick the larger element. The array must be
        // non-empty.
        val below = if (lo > 0) sorted[lo - 1] else cand
        return if (kotlin.math.abs(cand - x) <= kotlin.math.abs(below - x)) cand else below
    }

    /**
     * Aligns [target] onto [reference]'s time base, trying each of [SCALES]
     * (target-clock → reference-clock multiplier) and keeping the best fit.
     * Scales are skipped when fewer than 10 rescaled target starts fall within
     * [maxShiftMs] of the reference span. Returns null when either track has
     * fewer than 10 cues or no scale yields a fit.
     */
    fun align(
        reference: List<Interval>,
        target: List<Interval>,
        maxShiftMs: Long = 120_000L,
        toleranceMs: Long = 300L
    ): Result? {
        if (reference.size < 10 || target.size < 10) return null
        val refStarts = reference.map { it.startMs }.sorted()
        val ref = refStarts.toLongArray()
        val refFirst = ref.first()
        val refLast = ref.last()
        var best: Result? = null
        for (scale in SCALES) {
            // Only the rescaled starts that fall within maxShiftMs of the reference span are kept.
            // Cues far outside the span would add votes without being able to match.
            val tgt = target.map { (it.startMs * scale).roundToLong() }
                .filter { it in (refFirst - maxShiftMs)..(refLast + maxShiftMs) }
                .sorted()
                .toLongArray()
            // Below 10 usable starts the vote is too thin, which is the same bar as the 10-cue
            // minimum.
            if (tgt.size < 10) continue
            val c = alignStarts(ref, tgt, maxShiftMs, toleranceMs, scale) ?: continue
            // Scales are tried in SCALES order with 1.0 first, so the plain-shift fit becomes the
            // baseline. For example, with 40 matched a rescaled fit needs more than 52 to win.
            // Later, between two rescaled fits, the strict comparison keeps the earlier one on a
            // tie.
            best = when {
                best == null -> c
                // Replacing a plain-shift fit with a rescaled one requires a
                // clearly larger match count.
                best.isPlainShift && !c.isPlainShift ->
                    if (c.matched > best.matched * 1.25 + 2.0) c else best
                else -> if (c.matched > best.matched) c else best
            }
        }
        return best
    }

    /** Acceptance bars used by [Result.confident]: minimum matched cue count and
     *  minimum matched fraction. */
    const val MIN_MATCHED = 10
    const val MIN_FRACTION = 0.35
    /** Minimum ratio of the winning offset's votes to the runner-up's. */
    const val MIN_PROMINENCE = 1.8

    /** Target-clock → reference-clock candidate multipliers: 1.0 (plain shift)
     *  and the conversions between 23.976, 24 and 25 fps in both directions. */
    val SCALES = doubleArrayOf(
        1.0, 1.001001001001001, 0.999, 1.0427093760427095,
        0.95904, 1.0416666666666667, 0.96
    )
}
