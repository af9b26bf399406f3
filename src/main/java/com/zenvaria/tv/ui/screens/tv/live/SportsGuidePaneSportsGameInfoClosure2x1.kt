package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/**
 * Focuses the game info modal's first control after waiting one frame.
 * Skipped in touch mode or while the details still load.
 */
internal class SportsGuidePaneSportsGameInfoClosure2x1(
    private val touchMode: Boolean,
    private val detailsLoading: MutableState<Boolean>,
    private val first: FocusRequester,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Nothing is retried here; a later run is needed once loading finishes.
        if (touchMode || detailsLoading.value) return
        // Waits one frame so the control is laid out and attached before focus is requested.
        withFrameNanos { }
        try {
            first.requestFocus()
        } catch (_: Throwable) {
            // Focus request failures are ignored.
        }
    }
}
