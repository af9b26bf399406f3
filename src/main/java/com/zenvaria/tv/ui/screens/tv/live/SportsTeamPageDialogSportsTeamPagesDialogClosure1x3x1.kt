/*
 * Suspending block that moves focus onto the given requester after two frames, but only when input
 * is not touch.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal class SportsTeamPageDialogSportsTeamPagesDialogClosure1x3x1(
    private val touch: Boolean,
    private val requester: FocusRequester,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // With touch input it returns at once and requests no focus.
        if (touch) return
        // Let two frames pass before requesting focus.
        withFrameNanos {}
        withFrameNanos {}
        // runCatching keeps a failing focus request, such as one on an unattached requester, from
        // throwing out of this block.
        runCatching { requester.requestFocus() }
    }
}
