/*
 * Plans which seek-preview positions to warm next, as pure policy with no I/O. noteSeek and
 * endGesture record the active gesture, its direction and any repeated jump size. next combines
 * that state with the playhead, a byte budget and a cache check, then takes the first eligible
 * candidate from lazily ordered sequences. Each returned target is held back for 60 s through
 * retryAfter, and every public method synchronizes on the instance, so calls from several threads
 * see consistent state.
 */
package com.zenvaria.tv.ui.screens.player.preview

import kotlin.math.abs

const val PREVIEW_APPROXIMATION_MS = 60_000L

/**
 * Default speculative data budget, used when the title size is unknown.
 */
const val PREVIEW_SPECULATIVE_BYTES = 128L * 1024 * 1024

private const val PREVIEW_SPECULATIVE_MAX_BYTES = 512L * 1024 * 1024

/**
 * Speculative byte budget for one title: 1/64 of its size, clamped between
 * [PREVIEW_SPECULATIVE_BYTES] and the hard cap.
 */
fun previewSpeculativeBudget(sizeBytes: Long?): Long {
    if (sizeBytes == null || sizeBytes <= 0L) return PREVIEW_SPECULATIVE_BYTES
    // A 10 GiB title gives 160 MiB, which is inside the range and kept. A 2 GiB title gives 32
    // MiB, which is raised to 128 MiB. A 64 GiB title gives 1 GiB, which is capped at 512 MiB.
    return (sizeBytes / 64L).coerceIn(PREVIEW_SPECULATIVE_BYTES, PREVIEW_SPECULATIVE_MAX_BYTES)
}

/**
 * Coverage planner for speculative preview warming. Pure policy only.
 */
class SeekPreviewCoverage {
    /**
     * Maps a target position to the earliest time next may return it again.
     */
    private val retryAfter = mutableMapOf<Long, Long>()

    private var lastSeek: Long? = null
    private var seekDirection = 1
    private var intentUntilMs = 0L
    /**
     * Counts calls to next since the last seek to a new position, and selects the rotating
     * priority order.
     */
    private var turn = 0
    /**
     * Counts far-away targets handed out; speculation stops once it reaches 512.
     */
    private var attempts = 0

    private var lastSeekTimeMs = 0L
    private var gestureOriginMs: Long? = null
    private var repeatedJumpMs: Long? = null
    private var predictionUntilMs = 0L

    private var coverageAnchorMs: Long? = null

    /** Direction of the active seek command, or +1 outside any seek intent. */
    @Synchronized
    fun direction(nowMs: Long): Int =
        if (nowMs < intentUntilMs) seekDirection else +1

    @Synchronized
    fun endGesture() {
        val origin = gestureOriginMs
        val current = lastSeek
        if (origin != null && current != null) {
            val gestureSpan = current - origin
            // Only spans between 1 and 30 minutes count as a repeatable jump, in either direction.
            // For example, origin 600,000 and last seek 1,200,000 store +600,000. Prediction then
            // stays active for 2 minutes after that last seek.
            repeatedJumpMs = if (abs(gestureSpan) in 60_000L..1_800_000L) gestureSpan else null
            predictionUntilMs = lastSeekTimeMs + 120_000L
        }
        lastSeek = null
        gestureOriginMs = null
    }

    /**
     * The engine's next target among a flat priority order, or null when it
     * has nothing cheap-and-unseen to warm.
     */
    @Synchronized
    fun next(
        positionMs: Long,
        durationMs: Long,
        sizeBytes: Long?,
        nowMs: Long,
        networkBytes: Long,
        preferWindow: Boolean = false,
        cached: (Long) -> Boolean,
    ): Long? {
        if (durationMs <= 0L) return null
        val speculationEnabled = networkBytes < previewSpeculativeBudget(sizeBytes) && attempts < 512

        // Snaps the position down to a 10 s grid: 125,400 becomes 120,000.
        val playhead = positionMs.coerceIn(0L, durationMs - 1) / 10_000L * 10_000L
        val anchored = coverageAnchorMs
        // The anchor is kept while the position stays within 1 minute before it and 5 minutes
        // after it. Otherwise it moves to the playhead rounded down to 30 s.
        if (anchored == null || positionMs !in (anchored - 60_000L)..(anchored + 300_000L)) {
            coverageAnchorMs = playhead / 30_000L * 30_000L
        }
        val anchor = coverageAnchorMs ?: playhead

        val nearbyTargets = seekPreviewWarmTargets(positionMs, durationMs)
        val near = nearbyTargets.asSequence()
        val ahead = aheadSeq(playhead)
        val whole = wholeSeq(sizeBytes, durationMs, playhead)
        val pass = turn
        turn += 1

        val passOrdered = if (!speculationEnabled) {
            near
        } else {
            // Rotates which group leads: pass 1 starts ahead, pass 3 starts with the whole-title
            // sweep, and every other pass starts near the position.
            when (pass % 4) {
                1 -> ahead + near + whole
                3 -> whole + ahead + near
                else -> near + ahead + whole
            }
        }

        val directionOrdered =
            seekPreviewNeighborTargets(playhead, durationMs, direction(nowMs)) + playhead + nearbyTargets

        // Predicts the next jump landing: with a playhead of 1,200,000 and a stored jump of
        // 600,000, warming starts at 1,800,000.
        val repeatedAnchorMs = repeatedJumpMs
            ?.takeIf { nowMs < predictionUntilMs && speculationEnabled }
            ?.let { playhead + it }
            ?.takeIf { it in 0 until durationMs }
        val repeated = if (repeatedAnchorMs != null) {
            sequenceOf(repeatedAnchorMs) + seekPreviewNeighborTargets(
                repeatedAnchorMs, durationMs, direction(nowMs),
            ).asSequence()
        } else {
            emptySequence()
        }

        val distant = distantSeq(anchor, durationMs)
        val order = if (preferWindow) {
            when {
                !speculationEnabled -> near
                // The first five passes and every even pass lead with direction-aware neighbors of
                // the playhead.
                pass < 5 || pass % 2 == 0 -> directionOrdered.asSequence() + repeated + distant + passOrdered
                pass >= 15 && pass % 4 == 1 -> repeated + whole + distant + passOrdered
                else -> repeated + distant + passOrdered
            }
        } else {
            passOrdered
        }

        return order
            // Only positions inside the title are valid targets.
            .filter { it in 0 until durationMs }
            .filter { retryAfter.getOrDefault(it, 0L) <= nowMs && !cached(it) }
            .firstOrNull()
            ?.also {
                // Only targets more than 40 s from the position use up speculative attempts.
                if (abs(it - positionMs) > 40_000L) attempts += 1
                retryAfter[it] = nowMs + 60_000L
            }
    }

    /** Records one seek command and its played-time direction. */
    @Synchronized
    fun noteSeek(positionMs: Long, nowMs: Long, originMs: Long? = null) {
        if (gestureOriginMs == null) {
            // The origin is set once per gesture: the explicit origin, else the previous seek,
            // else this position.
            gestureOriginMs = originMs ?: lastSeek ?: positionMs
        }
        lastSeekTimeMs = nowMs
        (lastSeek ?: originMs)?.let { previous ->
            if (positionMs != previous) seekDirection = if (positionMs < previous) -1 else +1
        }
        // A seek to a new position restarts the priority rotation at pass 0.
        if (lastSeek == null || lastSeek != positionMs) turn = 0
        lastSeek = positionMs
        intentUntilMs = nowMs + 60_000L
    }

    private fun aheadSeq(anchor: Long): Sequence<Long> = sequence {
        for (i in 1L..5L) yield(anchor + i * 60_000L)
        // Five 1-minute steps, then ten 30 s steps starting 30 s ahead.
        for (i in 0L..9L) yield(anchor + 30_000L + i * 30_000L)
    }

    private fun distantSeq(anchor: Long, duration: Long): Sequence<Long> = sequence {
        for (m in listOf(5L, 10L, 20L, 2L, 15L, 1L)) yield(anchor + m * 60_000L)
        for (m in listOf(5L, 10L, 20L)) {
            yieldAll(seekPreviewNeighborTargets(anchor + m * 60_000L, duration).asSequence())
        }
        // Fallback sweeps reach 20 minutes past the anchor at 30 s and then 10 s spacing.
        for (i in 1L..40L) yield(anchor + i * 30_000L)
        for (i in 1L..120L) yield(anchor + i * 10_000L)
    }

    private fun wholeSeq(sizeBytes: Long?, duration: Long, anchor: Long): Sequence<Long> =
        sequence {
            if (sizeBytes == null || sizeBytes <= 0L) {
                // With an unknown size, this only probes 6 to 10 minutes past the anchor.
                for (m in 6L..10L) yield(anchor + m * 60_000L)
                return@sequence
            }
            // Sweeps the whole title from coarse to fine. For a duration of 300,000, the 120 s
            // stride yields 120,000 and 240,000.
            for (stride in longArrayOf(120_000L, 60_000L, 30_000L)) {
                var t = stride
                while (t < duration) { yield(t); t += stride }
            }
        }
}
