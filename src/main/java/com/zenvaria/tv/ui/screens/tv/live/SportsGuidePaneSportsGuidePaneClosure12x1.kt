/*
 * Suspend block that, for a focus signal newer than handledSignal, waits two frames and then
 * focuses the first target, falling back to the rail and then the loading target. Touch mode and
 * an open sidebar skip it.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal class SportsGuidePaneSportsGuidePaneClosure12x1(
    private val touch: Boolean,
    private val focusSignal: Int,
    private val sidebarOpen: Boolean,
    private val handledSignal: MutableIntState,
    private val firstFocus: FocusRequester,
    private val railFocus: FocusRequester,
    private val loadingFocus: FocusRequester,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only a larger signal counts as new: 4 against handled 3 goes on, while 3 against 3
        // returns.
        if (touch || focusSignal <= handledSignal.intValue) {
            return
        }

        if (sidebarOpen) {
            return
        }

        // Let two frames pass before requesting focus.
        withFrameNanos { }
        withFrameNanos { }
        // This is checked again because handledSignal may change while the frames pass.
        if (focusSignal <= handledSignal.intValue) {
            return
        }

        // Fall back to the rail, then the loading target, when a request fails.
        val restored = runCatching { firstFocus.requestFocus() }
        if (!restored.isSuccess) runCatching { railFocus.requestFocus() }
            .onFailure { runCatching { loadingFocus.requestFocus() } }
    }
}
