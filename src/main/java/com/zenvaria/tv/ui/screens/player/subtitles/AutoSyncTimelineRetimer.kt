/*
 * Finds the mapping from an external subtitle's times to a reference's in stages, each refining
 * scale and intercept: a voted constant delay on the initially guessed times, a frame-rate clock
 * from EmbeddedTimingAligner when most cues still miss, two least-squares passes over matched
 * starts, and optional per-group offsets. Everywhere, a match means a mapped start within
 * MATCH_TOLERANCE_MS of the nearest reference start, found by binary search over sorted reference
 * starts. The final cues are then measured for coverage and group residuals, and confident
 * requires every threshold to pass. alignmentSource names the last stage that changed the line.
 */
package com.zenvaria.tv.ui.screens.player.subtitles

import com.zenvaria.tv.ui.screens.player.subtitles.bilingual.EmbeddedTimingAligner
import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * Retimes an external subtitle onto a reference timeline (cues of an embedded track or from the
 * player): a constant delay found by offset voting, a linear fit
 * `reference = scale * target + intercept` over the cues that then line up, and optionally a
 * piecewise correction per group of cues, with the measures that say whether to trust it.
 */
object AutoSyncTimelineRetimer {

    /** Largest constant delay looked for. */
    private const val MAX_SHIFT_MS = 90_000L
    /**
     * Width of a delay vote bin; votes are summed over seven bins, 700 ms.
     */
    private const val BIN_MS = 100L
    /** A retimed start this close to a reference start counts as the same line. */
    private const val MATCH_TOLERANCE_MS = 400L
    /** Cues per group for the group residuals and the piecewise correction. */
    private const val GROUP_SIZE = 8
    /** A group whose linear residual is within this needs no piecewise correction. */
    private const val SIMPLE_GROUP_MS = 150.0
    /** Largest offset a group may take from the linear line. */
    private const val LOCAL_WINDOW_MS = 10_000L
    /**
     * Fewest cues on each side, and fewest matched starts, needed both to fit and to be confident.
     */
    private const val MIN_MATCHED = 8
    private const val MIN_TARGET_COVERAGE = 0.6
    private const val MIN_REFERENCE_COVERAGE = 0.35
    /**
     * Largest median group cost, in ms, a confident result may have.
     */
    private const val MAX_CONFIDENT_RESIDUAL_MS = 220.0
    /**
     * Smallest lead of the winning delay over a rival 2 s or more away, as a share of target cues;
     * below it, a delay-only result is never confident.
     */
    private const val MIN_DELAY_MARGIN = 0.1

    /** Cues sorted by start, without empty or zero-length cues or exact repeats. */
    fun normalizeExternalTimeline(cues: List<SubtitleSyncMatcher.TimedCue>): List<SubtitleSyncMatcher.TimedCue> =
        cues.filter { it.endMs > it.startMs && it.startMs >= 0 }
            .distinctBy { Triple(it.startMs, it.endMs, it.text) }
            .sortedWith(compareBy({ it.startMs }, { it.endMs }))

    /**
     * Retimes [target] onto [reference], starting from the guess
     * `reference = initialScale * target + initialInterceptMs`. With [allowConstantShift] a
     * constant delay is searched first; [enableNonlinear] lets each group of cues keep its own
     * correction. Reference cues are taken to be known up to [referenceEstimatedEndMs] only, so
     * target cues beyond it neither count for nor against the fit. Null when too few cues line
     * up to fit anything. [checkCancelled] is called between phases and throws to abort.
     */
    fun retime(
        reference: List<SubtitleSyncMatcher.TimedCue>,
        target: List<SubtitleSyncMatcher.TimedCue>,
        initialScale: Double,
        initialInterceptMs: Double,
        allowConstantShift: Boolean = true,
        enableNonlinear: Boolean = false,
        referenceEstimatedEndMs: Long? = null,
        checkCancelled: () -> Unit = {},
    ): AutoSyncTimelineRetimeResult? {
        // Fewer than 8 cues on either side returns null before any work is done.
        if (reference.size < MIN_MATCHED || target.size < MIN_MATCHED) return null
        // Sorted because nearest and lowerBound search it by bisection.
        val refStarts = reference.map { it.startMs }.sorted().toLongArray()
        // By default the reference is known up to its last start plus the match tolerance.
        val knownUntil = referenceEstimatedEndMs ?: (refStarts.last() + MATCH_TOLERANCE_MS)
        fun guess(t: Long) = initialScale * t + initialInterceptMs

        var scale = initialScale
        var intercept = initialInterceptMs
        var source = "initial"
        var weakDelay = false
        var delayScore = 0.0
        if (allowConstantShift) {
            // Votes are taken on target starts already mapped through the initial guess, so the
            // delay found adds to the intercept.
            val delay = delayOnly(refStarts, target.map { guess(it.startMs) }, knownUntil)
            checkCancelled()
            if (delay != null) {
                intercept += delay.offsetMs
                source = "delay-only"
                // A weak delay only blocks confidence if no later stage replaces "delay-only".
                weakDelay = delay.margin < MIN_DELAY_MARGIN
                delayScore = delay.score
            }
        }
        // Most cues still off: try the clock changes of a frame-rate conversion.
        if (delayScore < MIN_TARGET_COVERAGE) {
            val clock = EmbeddedTimingAligner.align(
                reference.map { EmbeddedTimingAligner.Interval(it.startMs, it.endMs) },
                target.map { EmbeddedTimingAligner.Interval(it.startMs, it.endMs) },
                maxShiftMs = MAX_SHIFT_MS,
            )
            checkCancelled()
            // The clock is adopted only if it is confident and matches more cues than the delay
            // did; delayScore stays 0 when no delay was searched.
            if (clock != null && clock.confident && clock.matchedFraction > delayScore) {
                scale = clock.scale
                intercept = clock.shiftMs.toDouble()
                source = "frame-rate"
                weakDelay = false
            }
        }

        // Linear fit over the starts that line up, twice, the second pass with the refined line.
        for (pass in 0 until 2) {
            // The second pass matches with the line refined by the first, so it can pick up pairs
            // the first pass missed.
            val pairs = matches(refStarts, target) { scale * it + intercept }.filter { it.first <= knownUntil }
            // Too few matched starts within the known range returns null.
            if (pairs.size < MIN_MATCHED) return null
            // x is the target start and y the reference start; the result is null when all matched
            // target starts are equal.
            val fit = leastSquares(pairs.map { it.second.toDouble() }, pairs.map { it.first.toDouble() }) ?: return null
            // Only clock differences a frame-rate change can explain are taken.
            if (fit.first in 0.94..1.06) {
                scale = fit.first
                intercept = fit.second
            }
            checkCancelled()
        }
        // "linear" only when the fit moved the scale by more than 1e-4 and the frame-rate clock
        // did not set it.
        if (source != "frame-rate" && abs(scale - initialScale) > 1e-4) source = "linear"

        // Residuals per group of cues, after the linear fit.
        val linear = target.map { scale * it.startMs + intercept }
        // For example, 20 cues give index groups of 8, 8 and 4.
        val groups = target.indices.chunked(GROUP_SIZE)
        // Signed residuals per cue, reference minus mapped; cues past knownUntil or more than 800
        // ms off are left out.
        val groupResiduals = groups.map { group ->
            group.mapNotNull { i ->
                val at = linear[i].roundToLong()
                if (at > knownUntil) return@mapNotNull null
                val nearest = nearest(refStarts, at)
                (nearest - at).takeIf { abs(it) <= MATCH_TOLERANCE_MS * 2 }
            }
        }
        checkCancelled()
        // Piecewise: each group may take its own offset from the linear line, found by voting
        // within LOCAL_WINDOW_MS like a whole-file delay.
        val corrections = groups.map { group ->
            if (!enableNonlinear) return@map 0.0
            val starts = group.map { linear[it].roundToLong() }.filter { it <= knownUntil }
            // A group with no offset from estimateOffset keeps 0, that is, the linear line.
            SubtitleSyncMatcher.estimateOffset(starts, reference, LOCAL_WINDOW_MS)?.toDouble() ?: 0.0
        }
        // "piecewise" only when some group actually got a nonzero offset.
        if (enableNonlinear && corrections.any { it != 0.0 }) source = "piecewise"

        val cues = target.mapIndexed { i, cue ->
            val shift = corrections[i / GROUP_SIZE]
            val start = (linear[i] + shift).roundToLong()
            val end = (scale * cue.endMs + intercept + shift).roundToLong()
            // The end is at least start + 1, so every retimed cue keeps a positive length even
            // after rounding.
            AutoSyncRetimedCue(cue.startMs, cue.endMs, start, maxOf(start + 1, end))
        }

        // Coverage and residuals of the final timing.
        val considered = cues.filter { it.startTimeMs in (refStarts.first() - MATCH_TOLERANCE_MS)..knownUntil }
        // A set, so a reference start hit by several target cues counts once.
        val matchedRefs = HashSet<Long>()
        var matchedTargets = 0
        for (cue in considered) {
            val nearest = nearest(refStarts, cue.startTimeMs)
            if (abs(nearest - cue.startTimeMs) <= MATCH_TOLERANCE_MS) {
                matchedTargets++
                matchedRefs += nearest
            }
        }
        // Reference starts between the first and last considered cues (±400 ms) form the
        // denominator of referenceCoverage.
        val refsInSpan = refStarts.count { s ->
            considered.isNotEmpty() && s in (considered.first().startTimeMs - MATCH_TOLERANCE_MS)..(considered.last().startTimeMs + MATCH_TOLERANCE_MS)
        }
        // Each group's cost is the median absolute residual of its final starts; groups with no
        // residual within 800 ms are dropped.
        val groupCosts = groups.mapIndexedNotNull { g, group ->
            group.mapNotNull { i ->
                val at = cues[i].startTimeMs
                if (at > knownUntil) null else abs(nearest(refStarts, at) - at).takeIf { it <= MATCH_TOLERANCE_MS * 2 }
            }.takeIf { it.isNotEmpty() }?.let { g to median(it).toDouble() }
        }
        val targetCoverage = if (considered.isEmpty()) 0.0 else matchedTargets.toDouble() / considered.size
        val referenceCoverage = if (refsInSpan == 0) 0.0 else matchedRefs.size.toDouble() / refsInSpan
        // The upper median of group costs; with no groups it is Double.MAX_VALUE, which fails the
        // 220 ms check.
        val medianResidual = if (groupCosts.isEmpty()) Double.MAX_VALUE else groupCosts.map { it.second }.sorted()[groupCosts.size / 2]
        val averageCost = if (groupCosts.isEmpty()) Double.MAX_VALUE else groupCosts.map { it.second }.average()
        // Measured on the residuals before per-group offsets: the share of groups whose signed
        // median lies within 150 ms.
        val simpleRatio = groupResiduals.filter { it.isNotEmpty() }.let { withData ->
            if (withData.isEmpty()) 0.0 else withData.count { abs(median(it).toDouble()) <= SIMPLE_GROUP_MS }.toDouble() / withData.size
        }
        val confident = matchedTargets >= MIN_MATCHED &&
            targetCoverage >= MIN_TARGET_COVERAGE &&
            referenceCoverage >= MIN_REFERENCE_COVERAGE &&
            medianResidual <= MAX_CONFIDENT_RESIDUAL_MS &&
            !(weakDelay && source == "delay-only")
        return AutoSyncTimelineRetimeResult(
            cues = cues,
            confident = confident,
            alignmentSource = source,
            alignmentScale = scale,
            alignmentInterceptMs = intercept,
            targetCoverage = targetCoverage,
            referenceCoverage = referenceCoverage,
            averageGroupCost = averageCost,
            simpleGroupRatio = simpleRatio,
            medianGroupResidualMs = medianResidual,
        )
    }

    /**
     * The constant delay that lines most target starts up with reference starts: every pair
     * within [MAX_SHIFT_MS] votes for its difference. [AutoSyncDelayOnlyAlignment.margin] is how
     * far the winner's share of target cues stands above the best offset 2 s or more away, and
     * [AutoSyncDelayOnlyAlignment.segmentsPassed] how many thirds of the target line up on their
     * own at that delay.
     */
    internal fun delayOnly(refStarts: LongArray, targetStarts: List<Double>, knownUntil: Long): AutoSyncDelayOnlyAlignment? {
        // Starts more than MAX_SHIFT_MS past knownUntil cannot pair with any known reference
        // start, so they are dropped.
        val starts = targetStarts.map { it.roundToLong() }.filter { it <= knownUntil + MAX_SHIFT_MS }
        if (starts.isEmpty()) return null
        val votes = HashMap<Long, Int>()
        for (t in starts) {
            // Starts the scan at the first reference start no earlier than t - MAX_SHIFT_MS.
            var j = lowerBound(refStarts, t - MAX_SHIFT_MS)
            while (j < refStarts.size && refStarts[j] <= t + MAX_SHIFT_MS) {
                // floorDiv keeps bins uniform around zero: a difference of -250 falls in bin -3
                // and 250 in bin 2.
                val bin = Math.floorDiv(refStarts[j] - t, BIN_MS)
                votes[bin] = (votes[bin] ?: 0) + 1
                j++
            }
        }
        if (votes.isEmpty()) return null
        fun windowed(bin: Long) = (-3L..3L).sumOf { votes[bin + it] ?: 0 }
        // Highest seven-bin sum wins; on a tie, the bin nearer zero wins.
        val best = votes.keys.maxWith(compareBy<Long>({ windowed(it) }, { -abs(it) }))
        // Rivals are bins 20 or more (2 s) from the winner; with none, the margin is the winner's
        // whole share.
        val far = votes.keys.filter { abs(it - best) >= 20 }.maxOfOrNull { windowed(it) } ?: 0
        // The centre of the winning bin: bin 12 gives 1250 ms.
        val offset = best * BIN_MS + BIN_MS / 2
        // Differences to the nearest reference start, kept only within 400 ms of the voted offset;
        // their median refines it.
        val diffs = starts.mapNotNull { t -> (nearest(refStarts, t + offset) - t).takeIf { abs(it - offset) <= MATCH_TOLERANCE_MS } }
        if (diffs.isEmpty()) return null
        val refined = median(diffs)
        val matched = starts.count { abs(nearest(refStarts, it + refined) - (it + refined)) <= MATCH_TOLERANCE_MS }
        // Chunk size is ceil(n / 3): 10 starts give chunks of 4, 4 and 2.
        val thirds = starts.chunked(maxOf(1, (starts.size + 2) / 3))
        // A third passes when at least half of its starts line up at the refined delay.
        val passed = thirds.count { third ->
            third.count { abs(nearest(refStarts, it + refined) - (it + refined)) <= MATCH_TOLERANCE_MS } * 2 >= third.size
        }
        return AutoSyncDelayOnlyAlignment(
            offsetMs = refined.toDouble(),
            score = matched.toDouble() / starts.size,
            margin = (windowed(best) - far).toDouble() / starts.size,
            segmentsPassed = passed,
        )
    }

    /** (reference start, target start) for each target cue whose mapped start lines up. */
    private fun matches(
        refStarts: LongArray,
        target: List<SubtitleSyncMatcher.TimedCue>,
        map: (Long) -> Double,
    ): List<Pair<Long, Long>> = target.mapNotNull { cue ->
        val at = map(cue.startMs).roundToLong()
        val nearest = nearest(refStarts, at)
        if (abs(nearest - at) <= MATCH_TOLERANCE_MS) nearest to cue.startMs else null
    }

    /** Slope and intercept of y over x, or null when x does not vary. */
    private fun leastSquares(x: List<Double>, y: List<Double>): Pair<Double, Double>? {
        val mx = x.average()
        val my = y.average()
        var sxx = 0.0
        var sxy = 0.0
        for (i in x.indices) {
            sxx += (x[i] - mx) * (x[i] - mx)
            sxy += (x[i] - mx) * (y[i] - my)
        }
        if (sxx == 0.0) return null
        val slope = sxy / sxx
        return slope to (my - slope * mx)
    }

    /**
     * Requires a non-empty array; for a tie the larger value wins: in [100, 300], x = 200 gives
     * 300.
     */
    internal fun nearest(sorted: LongArray, x: Long): Long {
        val i = lowerBound(sorted, x)
        val above = sorted.getOrNull(i)
        val below = sorted.getOrNull(i - 1)
        return when {
            above == null -> below!!
            below == null -> above
            abs(above - x) <= abs(x - below) -> above
            else -> below
        }
    }

    /**
     * Index of the first value not below x, or size when there is none; ushr halves the sum
     * without sign trouble on overflow.
     */
    private fun lowerBound(sorted: LongArray, x: Long): Int {
        var lo = 0
        var hi = sorted.size
        while (lo < hi) {
            val mid = (lo + hi) ushr 1
            if (sorted[mid] < x) lo = mid + 1 else hi = mid
        }
        return lo
    }

    /**
     * For an even count this gives the upper middle value: [1, 5, 9, 12] gives 9; an empty list
     * throws.
     */
    private fun median(values: List<Long>): Long = values.sorted()[values.size / 2]
}
