/*
 * A key handler that sends focus to the rail on a Left press. It passes the navigation state, the
 * rail requester and the categories callback to focusRail.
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

internal class SportsGuidePaneSportsGuidePaneClosure15x2x1x5x5x14x1x1(
    private val isRtl: Boolean,
    private val navigationJob: MutableState<Job?>,
    private val navigationTarget: MutableState<Pair<String, String>?>,
    private val railFocus: FocusRequester,
    private val onOpenCategories: () -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // This handler has no railLayout flag, so any Left key-down is consumed here. The key is
        // mirrored first, which means Right counts as Left when isRtl is true.
        if (event.type != KeyEventType.KeyDown || event.key.mirrorHorizontalForRtl(isRtl) != Key.DirectionLeft) {
            return false
        }

        focusRail(navigationJob, navigationTarget, railFocus, onOpenCategories)
        return true
    }
}
