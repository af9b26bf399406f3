/*
 * On disposal, non-touch rows remove their channel's focus requesters and focus targets from the
 * shared maps, but only while the map still holds this row's own list; touch rows leave both maps
 * unchanged.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.focus.FocusRequester

class EpgGridProgramsRowMvr6mlULambdaInlinedOnDisposeClosure1x5x0x1(
    private val isTouch: Boolean,
    private val focusRequesters: MutableMap<String, List<FocusRequester>>,
    private val channel: EnrichedChannel,
    private val rowFocusRequesters: List<FocusRequester>,
    private val focusTargets: MutableMap<String, List<ProgramFocusTarget>>,
    private val rowFocusTargets: List<ProgramFocusTarget>
) : DisposableEffectResult {
    override fun dispose() {
        if (!isTouch) {
            val currentRequesters = focusRequesters[channel.id]
            // Identity check: a different list stored under the same channel id is kept, not
            // removed.
            if (currentRequesters === rowFocusRequesters) {
                focusRequesters.remove(channel.id)
            }

            val currentTargets = focusTargets[channel.id]
            if (currentTargets === rowFocusTargets) {
                focusTargets.remove(channel.id)
            }
        }
    }
}
