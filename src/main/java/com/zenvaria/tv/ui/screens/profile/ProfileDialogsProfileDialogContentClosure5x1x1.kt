package com.zenvaria.tv.ui.screens.profile

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.withFrameNanos
import kotlinx.coroutines.CoroutineScope

/**
 * On the mobile layout with the keyboard shown, waits two frames and
 * then asks the `bringIntoViewRequester` to scroll the name field into
 * view. Failures of the scroll request are ignored.
 */
internal class ProfileDialogsProfileDialogContentClosure5x1x1(
    private val useMobileLayout: Boolean,
    private val imeBottom: Int,
    private val nameBringIntoView: BringIntoViewRequester,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!useMobileLayout || imeBottom <= 0) return
        // The two empty frames let the layout and the keyboard inset settle before the scroll is
        // requested.
        withFrameNanos {}
        withFrameNanos {}
        // A failed scroll request is not rethrown, so the launching coroutine keeps running.
        runCatching { nameBringIntoView.bringIntoView() }
    }
}
