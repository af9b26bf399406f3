/*
 * Scores each pairing of a distinct subtitle file with a reference track by retiming the file's
 * cues onto that reference's timeline. Each winner goes into the caller-owned bestBySignature map,
 * which this class changes in place. Per pair, control runs the retime, a confidence gate,
 * RetimeConsistency's fit check, and then a comparison with whatever result already holds the same
 * signature slot. Pairs that fail, are not confident or do not fit are dropped silently, so a
 * signature may end with no entry.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.ui.screens.player.subtitles.AutoSyncTimelineRetimeResult
import com.zenvaria.tv.ui.screens.player.subtitles.AutoSyncTimelineRetimer
import com.zenvaria.tv.ui.screens.player.subtitles.RetimeConsistency
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher
import com.zenvaria.tv.ui.screens.player.subtitles.preferTighterFitOnDisagreement

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * Retimes every distinct subtitle file against every reference track and keeps,
 * per cue signature, the best confident retime that passes the consistency check.
 */
internal class PlayerViewModelFindBestSubtitleMatchScoredClosure1x1x2(
    private val distinct: List<Pair<Subtitle, List<SubtitleSyncMatcher.TimedCue>>>,
    private val references: List<PlayerViewModel.IndexedReference>,
    private val bestBySignature: HashMap<Pair<*, *>, Pair<PlayerViewModel.IndexedReference, AutoSyncTimelineRetimeResult>>,
    private val model: PlayerViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Captured once so the checkCancelled lambda can poll the same context during every retime
        // call.
        val scopeContext = scope.coroutineContext
        for ((sub, rawCues) in distinct) {
            for (ref in references) {
                // Normalized again for each reference, although the result depends only on
                // rawCues.
                val targetCues =
                    AutoSyncTimelineRetimer.normalizeExternalTimeline(rawCues)
                // Nonlinear alignment is enabled only when the reference has at least 1.5 times as
                // many cues as the target: 30 against 20 gives 60 >= 60, which is true, and Long
                // math keeps large counts from overflowing. Any failure except cancellation
                // becomes null, so that pair is skipped. Cancellation is rethrown so the whole
                // scoring loop stops.
                val retime = runCatching {
                    AutoSyncTimelineRetimer.retime(
                        ref.cues,
                        targetCues,
                        1.0,
                        0.0,
                        allowConstantShift = true,
                        enableNonlinear = (ref.cues.size * 2L) >= (targetCues.size * 3L),
                        referenceEstimatedEndMs = ref.estimatedEndStartsMs,
                        // Aborts the retime once the scoring coroutine is cancelled.
                        checkCancelled = { scopeContext.ensureActive() },
                    )
                }.onFailure { failure ->
                    if (failure is CancellationException) throw failure
                }.getOrNull()
                sub.label
                ref.label
                if (retime != null) {
                    retime.confident
                    retime.alignmentSource
                    java.lang.String.format(
                        "%.6f",
                        retime.alignmentScale,
                    )
                    retime.alignmentInterceptMs
                    java.lang.String.format(
                        "%.2f",
                        retime.targetCoverage,
                    )
                    java.lang.String.format(
                        "%.2f",
                        retime.referenceCoverage,
                    )
                    java.lang.String.format(
                        "%.2f",
                        retime.averageGroupCost,
                    )
                    java.lang.String.format(
                        "%.2f",
                        retime.simpleGroupRatio,
                    )
                    java.lang.String.format(
                        "%.3f",
                        model.retimeQuality(retime),
                    )
                    // Only confident retimes compete for a slot; the rest are discarded.
                    if (retime.confident) {
                        val pairs = RetimeConsistency.pairs(
                            retime,
                            ref.cues,
                            targetCues,
                        )
                        val v = RetimeConsistency.check(pairs)
                        sub.label
                        ref.label
                        java.lang.String.valueOf(
                            RetimeConsistency.placementProfile(
                                retime,
                            )
                        )
                        // A retime whose cue pairs fail the consistency check is skipped, and the
                        // loop moves to the next reference.
                        if (!v.fits) {
                            sub.label
                            ref.label
                            java.lang.String.valueOf(
                                v.windowMedians,
                            )
                            v.spreadMs
                            continue
                        }
                        // Files whose raw cues give the same signature share one slot, so at most
                        // one retime survives per key.
                        val signatureKey = signature(rawCues)
                        val incumbent = bestBySignature[signatureKey]
                        // Null when there is no incumbent, or when preferTighterFitOnDisagreement
                        // returns no verdict.
                        val tighterFit = incumbent?.let { (_, incumbentRetime) ->
                            preferTighterFitOnDisagreement(retime, incumbentRetime)
                        }
                        if (tighterFit != null && incumbent != null) {
                            sub.label
                            ref.label
                            retime.medianGroupResidualMs
                            incumbent.first.label
                            incumbent.second.medianGroupResidualMs
                            if (tighterFit) ref.label else incumbent.first.label
                        }
                        // A tighter-fit verdict decides when one is present. Otherwise
                        // retimeQuality decides with a strict comparison, so on a tie the earlier
                        // reference or file stays.
                        val replace = if (incumbent == null) {
                            true
                        } else {
                            tighterFit
                                ?: (model.retimeQuality(retime) > model.retimeQuality(incumbent.second))
                        }
                        if (replace) bestBySignature[signatureKey] = ref to retime
                    }
                }
            }
        }
    }
}
