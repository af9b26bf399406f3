/*
 * Watches the focus state's last navigation-event time and hands each new value to
 * HomeScreenTvHomeRowsLayerClosure4x1x2, together with the fast-scroll threshold and the shared
 * isFastScrolling state.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

internal class HomeScreenTvHomeRowsLayerClosure4x1(
    private val focusState: HomeFocusState,
    private val fastScrollThresholdMs: Long,
    private val isFastScrolling: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // distinctUntilChanged drops repeated times, and collectLatest cancels the running
        // collector block whenever a newer time arrives.
        snapshotFlow { readLastNavEventTime(focusState) }
            .distinctUntilChanged()
            .collectLatest(HomeScreenTvHomeRowsLayerClosure4x1x2(fastScrollThresholdMs, focusState, isFastScrolling))
    }
}

private fun readLastNavEventTime(focusState: HomeFocusState): Long {
    return focusState.lastNavEventTime
}
