/*
 * Checks that AutoSyncTimelineRetimer.retime maps a target subtitle timeline onto a fixed
 * synthetic reference. Each target is derived from the reference by a delay, a frame-rate rescale
 * or a split offset, and is passed through normalizeExternalTimeline before the fit. Each test
 * then reads the result's confidence, alignment source, scale, intercept and retimed cues.
 * RetimeConsistency judges whether the start differences between matched cues stay steady from
 * window to window. Unrelated or very short targets must give null or an unconfident result.
 */
package com.zenvaria.tv.ui.screens.player.subtitles

import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher.TimedCue
import kotlin.math.abs
import kotlin.math.roundToLong
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AutoSyncTimelineRetimerTest {
    /** Two hundred lines at irregular times over about 17 minutes. */
    private val reference = (0 until 200).map { i ->
        val start = 20_000L + i * 5_000L + (i.toLong() * i * 7_919L) % 3_000L
        TimedCue(start, start + 1_600, "line $i")
    }

    /**
     * Every call fits against the same reference and always allows a constant shift. knownUntil
     * becomes the reference's estimated end, and the target is normalized first so that duplicates
     * and empty cues are handled before fitting.
     */
    private fun retime(target: List<TimedCue>, nonlinear: Boolean = false, knownUntil: Long? = null) =
        AutoSyncTimelineRetimer.retime(
            reference,
            AutoSyncTimelineRetimer.normalizeExternalTimeline(target),
            1.0,
            0.0,
            allowConstantShift = true,
            enableNonlinear = nonlinear,
            referenceEstimatedEndMs = knownUntil,
        )

    @Test
    fun aLateSubtitleIsShiftedOntoTheReference() {
        // 3.2 s late, a few lines missing, one duplicated and one empty.
        val late = reference.filterIndexed { i, _ -> i % 17 != 5 }.map { it.copy(startMs = it.startMs + 3_200, endMs = it.endMs + 3_200) }
        // Indices 5, 22, …, 192 are dropped, which leaves 188 lines. The appended duplicate and
        // the zero-length empty cue must both disappear, because the result holds exactly
        // late.size cues.
        val target = late + late[10] + TimedCue(50_000, 50_000, "")

        val result = retime(target)!!

        assertTrue(result.confident)
        assertEquals("delay-only", result.alignmentSource)
        assertEquals(1.0, result.alignmentScale, 1e-6)
        // Subtracting 3,200 ms maps each late start back onto its reference start, so the
        // intercept is negative at scale 1.
        assertEquals(-3_200.0, result.alignmentInterceptMs, 1.0)
        assertEquals(late.size, result.cues.size)
        // Index 0 survives the i % 17 filter, so the first retimed cue lands on 20,000 ms while
        // keeping its original 23,200 ms.
        assertEquals(reference[0].startMs, result.cues.first().startTimeMs)
        assertEquals(late[0].startMs, result.cues.first().originalStartTimeMs)
        assertTrue(RetimeConsistency.check(RetimeConsistency.pairs(result, reference, late)).fits)
    }

    @Test
    fun aSubtitleForTheOtherFrameRateIsRescaled() {
        // Timed for 25 fps where the video plays at 23.976, and 2 s early.
        val target = reference.map { c ->
            TimedCue(((c.startMs - 2_000) / 1.0427093760427095).roundToLong(), ((c.endMs - 2_000) / 1.0427093760427095).roundToLong(), c.text)
        }

        val result = retime(target)!!

        assertTrue(result.confident)
        assertEquals(1.0427093760427095, result.alignmentScale, 1e-4)
        assertTrue(result.cues.zip(reference).all { (cue, ref) -> abs(cue.startTimeMs - ref.startMs) <= 60 })
        assertTrue(result.medianGroupResidualMs <= 60.0)
        assertTrue(RetimeConsistency.placementProfile(result).startsWith("first"))
    }

    @Test
    fun aFitThatHoldsInOnlyPartOfTheFileIsCaught() {
        // The second half was cut from another edit: 6 s later than the first.
        val target = reference.mapIndexed { i, c -> if (i < 100) c else c.copy(startMs = c.startMs + 6_000, endMs = c.endMs + 6_000) }
        // Two delays are equally strong, so no constant fit is trusted.
        assertFalse(retime(target)!!.confident)
        // Residuals that jump by a second in the last quarter fail the consistency check.
        val pairs = (0 until 40).map { RetimeConsistency.MatchedStart(it * 10_000L, it * 10_000L + if (it >= 30) 1_000 else 0) }
        val verdict = RetimeConsistency.check(pairs)
        assertEquals(listOf(0L, 0L, 0L, 1_000L), verdict.windowMedians)
        assertFalse(verdict.fits)

        // Per-group corrections follow the two halves.
        val piecewise = retime(target, nonlinear = true)!!
        assertEquals("piecewise", piecewise.alignmentSource)
        // At least 190 of the 200 lines must land within 100 ms once each group gets its own
        // correction.
        assertTrue(piecewise.cues.zip(reference).count { (cue, ref) -> abs(cue.startTimeMs - ref.startMs) <= 100 } >= 190)
    }

    @Test
    fun unrelatedOrTooShortSubtitlesGetNoConfidentFit() {
        // The lines are evenly spaced every 6.7 s, a spacing that does not follow the reference's
        // jittered pattern.
        val unrelated = (0 until 150).map { TimedCue(30_000L + it * 6_700L, 30_000L + it * 6_700L + 900, "x") }
        val result = retime(unrelated)
        assertTrue(result == null || !result.confident)
        assertNull(retime(reference.take(5)))
        // Lines past what the reference has collected so far neither help nor hurt the fit.
        val known = retime(reference, knownUntil = reference[50].startMs)!!
        assertTrue(known.confident)
        assertEquals(1.0, known.targetCoverage, 0.0)
    }
}
