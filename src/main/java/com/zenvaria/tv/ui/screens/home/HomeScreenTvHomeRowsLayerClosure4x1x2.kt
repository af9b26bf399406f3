package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** Turns fast scrolling on for a navigation event and off again once no newer event arrived within the threshold. */
internal class HomeScreenTvHomeRowsLayerClosure4x1x2(
    private val fastScrollThresholdMs: Long,
    private val focusState: HomeFocusState,
    private val isFastScrolling: MutableState<Boolean>,
) : suspend (Long) -> Unit {
    /**
     * A time of zero or less means no navigation event, so fast scrolling is turned off at once.
     */
    override suspend fun invoke(navEventTime: Long) {
        if (navEventTime <= 0L) {
            isFastScrolling.value = false
            return
        }
        isFastScrolling.value = true
        // Wait for the fast-scroll threshold
        delay(fastScrollThresholdMs)
        // Check if a newer nav event arrived during the delay
        if (focusState.lastNavEventTime == navEventTime) {
            isFastScrolling.value = false
        }
    }
}
