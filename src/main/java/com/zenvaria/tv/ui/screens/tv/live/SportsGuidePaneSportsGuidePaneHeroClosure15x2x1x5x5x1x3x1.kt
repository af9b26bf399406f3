/*
 * Wraps a focusContent call in a no-argument function. It captures the guide rows, the last-card
 * array, the first and jump focus requesters, the key and focus-requester maps, a coroutine scope,
 * the navigation job and target, the list and per-row scroll states, the list offset and the touch
 * flag. Each invocation forwards all of these unchanged.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Every field is a fixed val. The arrays, maps and MutableState holders are shared by reference,
 * so changes to their contents reach focusContent. A different rows list or touchUi value needs a
 * new instance.
 */
internal class SportsGuidePaneSportsGuidePaneHeroClosure15x2x1x5x5x1x3x1(
    private val rows: List<SportsGuideRow>,
    private val lastCard: IntArray,
    private val firstFocus: FocusRequester,
    private val jumpFocus: FocusRequester,
    private val keysByRow: Map<String, List<String>>,
    private val cardFocus: MutableMap<Pair<String, String>, FocusRequester>,
    private val scope: CoroutineScope,
    private val navigationJob: MutableState<Job?>,
    private val navigationTarget: MutableState<Pair<String, String>?>,
    private val listState: LazyListState,
    private val rowStates: Map<String, LazyListState>,
    private val listOffset: IntArray,
    private val touchUi: Boolean,
) : () -> Unit {
    override fun invoke() {
        // touchUi is passed under the parameter name touch. Whatever focusContent writes into
        // cardFocus, lastCard or listOffset is seen by every other holder of those same objects.
        focusContent(
                    rows = rows, lastCard = lastCard, firstFocus = firstFocus,
                    jumpFocus = jumpFocus, keysByRow = keysByRow,
                    cardFocus = cardFocus, scope = scope,
                    navigationJob = navigationJob, navigationTarget = navigationTarget,
                    listState = listState, rowStates = rowStates,
                    listOffset = listOffset, touch = touchUi,
                )
    }
}
