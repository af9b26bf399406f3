/*
 * Callback that passes every captured value to focusContent: rows, card and row focus requesters,
 * scroll states, and the shared navigation job and target.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class SportsGuidePaneSportsGuidePaneClosure15x2x1x3x1(
    private val rows: List<SportsGuideRow>,
    private val lastCard: IntArray,
    private val firstFocus: FocusRequester,
    private val jumpFocus: FocusRequester,
    private val keysByRow: Map<String, List<String>>,
    private val cardFocus: Map<Pair<String, String>, FocusRequester>,
    private val scope: CoroutineScope,
    private val navigationJob: MutableState<Job?>,
    private val navigationTarget: MutableState<Pair<String, String>?>,
    private val listState: LazyListState,
    private val rowStates: Map<String, LazyListState>,
    private val listOffset: IntArray,
    private val touchUi: Boolean,
) : () -> Unit {
    override fun invoke() {
        // The arrays, maps and MutableState fields are passed as references, so any change
        // focusContent makes to them is seen by other code holding the same objects.
        focusContent(rows, lastCard, firstFocus, jumpFocus, keysByRow, cardFocus, scope, navigationJob, navigationTarget, listState, rowStates, listOffset, touchUi)
    }
}
