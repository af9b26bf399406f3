package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Pairs cues from two different subtitle tracks by timestamp, so the renderer can show
 * them as two colours within the same on-screen slot. Pairing is purely best-effort —
 * if no secondary cue overlaps a primary cue, the secondary line is `null` and the
 * caller renders only the primary.
 *
 * The aligner does NOT translate; it just decides which `secondary` cue is "the same
 * dialogue line" as which `primary` cue based on temporal overlap. Two cues are paired
 * when their `[startMs, endMs]` ranges intersect by at least half of the shorter one.
 */
object BilingualAligner {

    /** Maximum drift compensated for, in ms. */
    const val MAX_OFFSET_MS = 8_000L

    /**
     * Coarse search resolution. This coarse map also drives the peak-ambiguity gate.
     */
    private const val COARSE_STEP_MS = 100L

    /** Primary cues beyond this count are reduced to a centred window of this size. */
    private const val MAX_SAMPLE = 240

    /** Below this primary-coverage fraction, declare the alignment unreliable. */
    const val MIN_COVERAGE = 0.55

    /** Below this many cues on either side, coverage isn't well-defined enough to trust. */
    private const val MIN_CUES_FOR_CONFIDENCE = 6

    /**
     * Density gate: bounds on the number of overlapping secondary cues per primary cue.
     * Unreliable alignment means "show primary only".
     */
    private const val MIN_DENSITY_RATIO = 0.30
    private const val MAX_DENSITY_RATIO = 3.5

    /**
     * Start-agreement floor. Fraction of primary cues whose start has an offset-shifted
     * secondary cue start within [START_TOLERANCE_MS].
     */
    private const val MIN_START_AGREEMENT = 0.30

    /** Tolerance for the start-agreement check: an offset-shifted secondary start within
     *  this of the primary start counts as the same moment. */
    const val START_TOLERANCE_MS = 500L

    /**
     * Peak-ambiguity margin. The best offset's coverage must exceed the mean coarse
     * coverage of offsets >= 2.5 s away by this much.
     */
    private const val MIN_PEAK_MARGIN = 0.08

    /**
     * Alignment.offsetMs = how much secondary's timestamps are shifted (added) to map
     * them onto primary's timeline for the best alignment found.
     *  - offsetMs == 0 → identical timelines.
     * `reliable` is set only when both tracks have at least [MIN_CUES_FOR_CONFIDENCE]
     * cues and every gate (coverage, density, start agreement, peak margin) passes.
     * Otherwise the caller should fall back to primary-only.
     * [reason] names the first failed gate (null when reliable).
     */
    data class Alignment(
        val offsetMs: Long,
        val coverage: Double,
        val primaryCount: Int,
        val secondaryCount: Int,
        val reliable: Boolean,
        val reason: UnreliableReason? = null,
        val startAgreement: Double = 0.0,
        val peakMargin: Double = 0.0,
    )

    /** Why an [Alignment] is unreliable — null when reliable. */
    enum class UnreliableReason { TOO_FEW_CUES, LOW_OVERLAP, DENSITY_MISMATCH, NO_TIMING_CORRELATION }

    fun align(
        primary: List<TimedText>,
        secondary: List<TimedText>,
    ): Alignment {
        val primarySpoken = normalise(primary)
        val secondarySpoken = normalise(secondary)
        if (primarySpoken.size < MIN_CUES_FOR_CONFIDENCE || secondarySpoken.size < MIN_CUES_FOR_CONFIDENCE) {
            return Alignment(0L, if (primarySpoken.isEmpty() || secondarySpoken.isEmpty()) 0.0
                                  else coverage(primarySpoken, secondarySpoken, 0L),
                             primarySpoken.size, secondarySpoken.size, false,
                             UnreliableReason.TOO_FEW_CUES)
        }

        // The search window is clipped to where the two tracks can overlap under any offset up to
        // MAX_OFFSET_MS, so primary cues that no allowed shift could reach are left out of the
        // sample.
        val tStart = primarySpoken.first().startMs
            .coerceAtLeast(secondarySpoken.first().startMs - MAX_OFFSET_MS)
        val tEnd = primarySpoken.last().endMs
            .coerceAtMost(secondarySpoken.last().endMs + MAX_OFFSET_MS)
        // The filter runs before sample(), so the centred window of MAX_SAMPLE cues lies inside
        // the reachable range.
        val p = sample(primarySpoken.filter { it.endMs >= tStart && it.startMs <= tEnd })
        // The secondary cues get an extra MAX_OFFSET_MS margin on each side, because any probe
        // offset in the range can pull these cues into the window.
        val s = secondarySpoken.filter { it.endMs >= tStart - MAX_OFFSET_MS && it.startMs <= tEnd + MAX_OFFSET_MS }
        if (p.size < MIN_CUES_FOR_CONFIDENCE || s.size < MIN_CUES_FOR_CONFIDENCE) {
            return Alignment(0L, coverage(primarySpoken, secondarySpoken, 0L),
                             p.size, s.size, false,
                             UnreliableReason.TOO_FEW_CUES)
        }

        // Score offsets with a tiny magnitude tie-break (≤ 1e-7 * 8000 ms ≈ 8e-4) so that
        // at EQUAL raw coverage the smaller-|offset| candidate wins.
        // Coarse pass at 100 ms captures the global plateau maximum and records every
        // candidate's coverage so we can check peak ambiguity without a second sweep.
        val coarse = HashMap<Long, Double>()
        var coarseBest = Double.NEGATIVE_INFINITY
        var coarseArg = 0L
        var coarseCoverage = 0.0
        var offset = -MAX_OFFSET_MS
        while (offset <= MAX_OFFSET_MS) {
            val v = coverage(p, s, offset)
            coarse[offset] = v
            // The tie-break is at most 8e-4, which is below any real coverage difference, so among
            // equal coverages the offset nearest zero wins.
            val score = v - abs(offset) * 1e-7
            if (score > coarseBest) {
                coarseBest = score
                coarseArg = offset
                coarseCoverage = v
            }
            offset += COARSE_STEP_MS
        }
        // Fine local refinement around the coarse winner in 20 ms steps; a probe only
        // replaces the coarse winner when it scores strictly higher.
        var bestOffset = coarseArg
        var bestCoverage = coarseCoverage
        var bestSelectionScore = coarseBest
        // The probe steps across coarseArg ±100 ms in 20 ms steps. With an unchanged winner this
        // gives 11 probes, from -100 to +100.
        var refine = coarseArg - COARSE_STEP_MS
        // The bound reads bestOffset, which can move during the loop, so when a probe wins the
        // scan can reach up to 100 ms past that new winner.
        while (refine <= bestOffset + COARSE_STEP_MS) {
            val v = coverage(p, s, refine)
            val score = v - abs(refine) * 1e-7
            if (score > bestSelectionScore) {
                bestSelectionScore = score
                bestOffset = refine
                bestCoverage = v
            }
            refine += 20L
        }

        // spanMs is clamped to at least 1, so the spanMs > 0 test below always holds.
        val spanMs = (p.last().endMs - p.first().startMs).coerceAtLeast(1L)
        val overlappingSecondaryCount = s.count { c ->
            (c.startMs + bestOffset) <= p.last().endMs && (c.endMs + bestOffset) >= p.first().startMs
        }
        val densityRatio = overlappingSecondaryCount.toDouble() / p.size
        // Start agreement: fraction of primary cues whose start has a secondary cue
        // starting within START_TOLERANCE_MS after offset.
        val sStarts = s.map { it.startMs + bestOffset }.sorted()
        // sStarts is sorted because nearestDistance does a binary search on it.
        val agree = p.count { nearestDistance(sStarts, it.startMs) <= START_TOLERANCE_MS }
        val agr = agree.toDouble() / p.size
        // Peak ambiguity gate: the best coverage must clear the mean coarse coverage of
        // offsets >= 2.5 s away by at least MIN_PEAK_MARGIN.
        val farPeak = coarse.filter { abs(it.key - bestOffset) >= 2500L }.values
            .let { if (it.isEmpty()) 0.0 else it.average() }
        val margin = bestCoverage - farPeak
        // The gates are checked in order and the first failure gives the reason. Low coverage is
        // reported ahead of a density problem.
        val reason = when {
            bestCoverage < MIN_COVERAGE -> UnreliableReason.LOW_OVERLAP
            densityRatio < MIN_DENSITY_RATIO || densityRatio > MAX_DENSITY_RATIO -> UnreliableReason.DENSITY_MISMATCH
            agr < MIN_START_AGREEMENT || margin < MIN_PEAK_MARGIN -> UnreliableReason.NO_TIMING_CORRELATION
            else -> null
        }
        return Alignment(
            offsetMs = bestOffset,
            coverage = bestCoverage,
            primaryCount = p.size,
            secondaryCount = s.size,
            reliable = reason == null && spanMs > 0,
            reason = reason,
            startAgreement = agr,
            peakMargin = margin,
        )
    }

    /** Smallest distance from [value] to any element of the ascending list [sorted]. */
    private fun nearestDistance(sorted: List<Long>, value: Long): Long {
        var lo = 0; var hi = sorted.size - 1
        // This finds the first index whose value is at least value, or the last index if there is
        // none. The nearest element must be that index or one of its neighbours.
        while (lo < hi) { val mid = (lo + hi) ushr 1; if (sorted[mid] < value) lo = mid + 1 else hi = mid }
        var best = Long.MAX_VALUE
        // Out-of-range indices are skipped. On an empty list the result is Long.MAX_VALUE.
        for (i in (lo - 1)..(lo + 1)) { if (i in sorted.indices) best = minOf(best, abs(sorted[i] - value)) }
        return best
    }

    /**
     * Fraction of primary's overall duration covered (by overlap) with secondary cues
     * shifted by [offsetMs].
     *
     * Two-pointer sweep over start-sorted lists (a uniform +offset shift preserves
     * order). The pruning loop walks past secondary cues that end before the current
     * primary cue; the inner loop stops at the first secondary cue starting at/after the
     * primary's end. Overlap is credited as a union via a cursor, so overlapping
     * secondary cues never double-count.
     */
    internal fun coverage(primary: List<TimedText>, secondary: List<TimedText>, offsetMs: Long): Double {
        var total = 0L
        var covered = 0L
        var j0 = 0
        for (a in primary) {
            val len = a.durationMs
            // Cues with zero or negative length add nothing to either total or covered.
            if (len <= 0) continue
            total += len
            // Prune secondary cues entirely before this primary cell.
            while (j0 < secondary.size) {
                val b = secondary[j0]
                // j0 only moves forward. This is valid because primary is sorted by start time, so
                // a secondary cue that ends before one primary cue also ends before every later
                // one.
                if (b.endMs + offsetMs <= a.startMs) j0++ else break
            }
            // The cursor starts again for each primary cue, so one secondary cue can give credit
            // to several primary cues.
            var primaryCursor = a.startMs
            for (j in j0 until secondary.size) {
                val b = secondary[j]
                val bs = b.startMs + offsetMs
                if (bs >= a.endMs) break
                // Union accounting: only credit the part that extends past the current
                // primaryCursor.
                val lo = max(primaryCursor, bs)
                val hi = min(a.endMs, b.endMs + offsetMs)
                // Moving the cursor to hi stops later secondary cues from counting time that is
                // already credited. For example, cues covering 0–600 and 400–900 over a primary
                // cue of 0–1000 add 600 plus 300.
                if (hi > lo) { covered += (hi - lo); primaryCursor = hi }
            }
        }
        // The result is 0.0 when every primary cue has a length of zero or less, which also covers
        // an empty list.
        if (total == 0L) return 0.0
        return covered.toDouble() / total
    }

    private fun isUsableCue(text: TimedText) = text.endMs > text.startMs && text.text.isNotBlank()
    private fun startMsKey(text: TimedText): Long = text.startMs
    private fun endMsKey(text: TimedText): Long = text.endMs
    private fun TimedText.toSegment() = Triple(startMs, endMs, text)

    /**
     * Duplicates are removed by start, end and text together, so the same text at different times
     * is kept.
     */
    private fun normalise(list: List<TimedText>): List<TimedText> =
        list.filter(::isUsableCue)
            .distinctBy { it.toSegment() }
            .sortedWith(compareBy(::startMsKey, ::endMsKey))

    private fun sample(list: List<TimedText>): List<TimedText> {
        if (list.size <= MAX_SAMPLE) return list
        // For example, with 300 cues the slice is indices 30 to 269.
        val from = (list.size - MAX_SAMPLE) / 2
        return list.subList(from, from + MAX_SAMPLE)
    }

    /**
     * Pair [primary] cues with secondary cues that overlap by at least half the shorter
     * cue's duration after shifting secondary by [offsetMs]. Multiple secondary cues
     * that overlap the same primary cue are joined with `\n`, duplicate lines dropped.
     */
    fun pairAll(
        primary: List<TimedText>,
        secondary: List<TimedText>,
        offsetMs: Long,
    ): List<Pair<TimedText, String?>> {
        val secondaryNorm = normalise(secondary)
        return normalise(primary).map { p ->
            val partner = partnerText(p.startMs, p.endMs, secondaryNorm, offsetMs)
            Pair(p, partner)
        }
    }

    fun partnerText(primaryStartMs: Long, primaryEndMs: Long, secondary: List<TimedText>, offsetMs: Long): String? =
        partnersOf(primaryStartMs, primaryEndMs, secondary, offsetMs)
            .map { it.text.trim() }
            .filter(String::isNotEmpty)
            .distinct()
            .joinToString("\n")
            .takeIf(String::isNotEmpty)

    /** The secondary cues that pair with one primary cue, in time order. Uses the same
     *  half-overlap rule as [partnerText]. */
    fun partnersOf(primaryStartMs: Long, primaryEndMs: Long, secondary: List<TimedText>, offsetMs: Long): List<TimedText> {
        val span = maxOf(1L, primaryEndMs - primaryStartMs)
        return secondary.filter { s ->
            val s0 = s.startMs + offsetMs; val s1 = s.endMs + offsetMs
            val overlap = min(primaryEndMs, s1) - max(primaryStartMs, s0)
            // The overlap must be at least half the shorter of the two durations, with both
            // durations floored at 1 ms. For example, primary 0–1000 and secondary 800–1200
            // overlap by 200, and twice that is 400, which meets 400, so they pair.
            overlap > 0 && (overlap shl 1) >= minOf(span, maxOf(1L, s1 - s0))
        }.sortedBy { it.startMs }
    }
}
