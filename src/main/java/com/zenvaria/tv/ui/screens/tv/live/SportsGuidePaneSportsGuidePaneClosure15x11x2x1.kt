/*
 * Suspend block that, outside touch mode, waits two frames and then requests focus on
 * initialFocus.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal class SportsGuidePaneSportsGuidePaneClosure15x11x2x1(
    private val touch: Boolean,
    private val initialFocus: FocusRequester,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (touch) return
        // Let two frames pass before requesting focus.
        withFrameNanos { }
        withFrameNanos { }
        // runCatching swallows any exception from requestFocus, so a failed request leaves focus
        // where it was instead of failing the block.
        runCatching { initialFocus.requestFocus() }
    }
}
