/*
 * Coroutine body that moves focus to the play button once the controls-focus flag allows it,
 * waiting one frame before each try and rechecking the flag after that wait.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.State
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal class PlayerScreenPlayerScreenContentClosure68x1(
    private val canFocusPlaybackControls: State<Boolean>,
    private val playButtonFocusRequester: FocusRequester
) : suspend (CoroutineScope) -> Unit {

    // Tries up to three frames to move focus onto the play button
    override suspend fun invoke(scope: CoroutineScope) {
        if (!canFocusPlaybackControls.value) return
        repeat(3) { attempt ->
            withFrameNanos { }
            if (!canFocusPlaybackControls.value) return
            // A throw counts as a failed try and the loop moves to the next frame, while success
            // ends the loop.
            runCatching { playButtonFocusRequester.requestFocus() }
                .onSuccess { return }
            if (attempt == 2) return
        }
    }
}
