package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.WindowInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

/**
 * Suspend block that focuses the playlist dropdown's initial row once it can accept focus.
 */
internal class PlaylistDropdownPlaylistDropdownClosure6x1x1(
    private val initialFocus: FocusRequester,
    private val initialBringIntoView: BringIntoViewRequester,
    private val windowInfo: WindowInfo,
    private val initialRowPlaced: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope parameter is not used; the call suspends until the condition holds, so
     * cancellation ends it early.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Wait until the initial row is placed and the window has focus, then one more frame
        // before focusing the row and bringing it into view.
        snapshotFlow { initialRowPlaced.value && windowInfo.isWindowFocused }
            .first { it }

        // An extra frame lets layout settle before focus is requested.
        withFrameNanos { _ -> }

        initialFocus.requestFocus()
        // Bring into view follows focus so the focused row is scrolled on screen.
        initialBringIntoView.bringIntoView()
    }
}
