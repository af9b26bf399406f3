package com.zenvaria.tv.ui.screens.player.subtitles

/**
 * Outcome of retiming a subtitle timeline onto a reference: the linear fit
 * `reference = alignmentScale * original + alignmentInterceptMs`, the retimed [cues] and the
 * measures that say how far the fit can be trusted.
 */
data class AutoSyncTimelineRetimeResult(
    val cues: List<AutoSyncRetimedCue>,
    val confident: Boolean,
    /** Which path produced the fit, e.g. "delay-only" or "dp". */
    val alignmentSource: String,
    val alignmentScale: Double,
    val alignmentInterceptMs: Double,
    /** Share of the target's cues that landed on a reference cue. */
    val targetCoverage: Double,
    /** Share of the reference's cues that a target cue landed on. */
    val referenceCoverage: Double,
    val averageGroupCost: Double,
    val simpleGroupRatio: Double,
    /** Median distance between a retimed cue group and its reference, in ms. */
    val medianGroupResidualMs: Double,
)
