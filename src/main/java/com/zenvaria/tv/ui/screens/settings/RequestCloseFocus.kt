/*
 * A suspend function object that asks the close control's focus requester for focus when it runs,
 * and ignores its scope argument.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal class PlaybackCompatibilityDialogPlaybackCompatibilityDialogClosure1x2x1(
    private val closeFocus: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        closeFocus.requestFocus()
    }
}
