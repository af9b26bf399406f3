package com.zenvaria.tv.ui.screens.player.subtitles

import kotlin.math.abs

/**
 * Gap between the two fits' predicted times above which they are treated as disagreeing.
 */
private const val TRANSFORM_DISAGREEMENT_MS = 300.0

val SubtitleSyncMatcher.TimedCue.startTimeMs: Long get() = startMs
val SubtitleSyncMatcher.TimedCue.endTimeMs: Long get() = endMs

/**
 * Compares two confident retime results on the candidate's cues. Returns null when either is not
 * confident, the candidate has no cues, the fits agree within [TRANSFORM_DISAGREEMENT_MS] at both
 * cue extremes, or their median group residuals are equal; otherwise returns true when the
 * candidate's median group residual is tighter.
 */
fun preferTighterFitOnDisagreement(
    candidate: AutoSyncTimelineRetimeResult,
    current: AutoSyncTimelineRetimeResult,
): Boolean? {
    // Distance between the two linear fits at one time; differing scales make the gap grow with
    // atMs.
    fun gapAt(atMs: Long): Double {
        val scaleDelta = (candidate.alignmentScale - current.alignmentScale) * atMs
        return abs(candidate.alignmentInterceptMs + scaleDelta - current.alignmentInterceptMs)
    }

    if (!candidate.confident || !current.confident) return null
    // Sample the gap at both cue extremes and judge the max.
    val candidateCues = candidate.cues
    // last() is safe here because firstOrNull returned a cue.
    val first = candidateCues.firstOrNull() ?: return null
    val last = candidateCues.last()
    // Gap is linear in time, so its maximum over the cue span lies at one of the two extremes.
    val structuralGapMs = maxOf(
        gapAt(first.originalStartTimeMs),
        gapAt(last.originalStartTimeMs),
    )
    if (structuralGapMs <= TRANSFORM_DISAGREEMENT_MS) return null
    // Equal residuals give no basis for a preference, so the caller keeps its own choice.
    if (candidate.medianGroupResidualMs == current.medianGroupResidualMs) return null
    return candidate.medianGroupResidualMs < current.medianGroupResidualMs
}
