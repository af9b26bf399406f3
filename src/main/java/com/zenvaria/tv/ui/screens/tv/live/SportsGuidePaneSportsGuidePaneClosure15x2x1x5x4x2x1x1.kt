/*
 * A key handler with the same logic and captured values as the other rail handlers that check
 * railLayout. A Left press while a rail layout is active passes the shared navigation state to
 * focusRail.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.zenvaria.tv.ui.focus.mirrorHorizontalForRtl
import kotlinx.coroutines.Job

internal class SportsGuidePaneSportsGuidePaneClosure15x2x1x5x4x2x1x1(
    private val railLayout: Boolean,
    private val isRtl: Boolean,
    private val navigationJob: MutableState<Job?>,
    private val navigationTarget: MutableState<Pair<String, String>?>,
    private val railFocus: FocusRequester,
    private val onOpenCategories: () -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Returns false unless the layout uses a rail and this is a key-down whose key is Left
        // after the right-to-left mirroring.
        if (!railLayout || event.type != KeyEventType.KeyDown || event.key.mirrorHorizontalForRtl(isRtl) != Key.DirectionLeft) {
            return false
        }

        focusRail(navigationJob, navigationTarget, railFocus, onOpenCategories)
        return true
    }
}
