/*
 * Handles remote keys while the trackbar has focus. Key-up events, and any key while the trackbar
 * is unfocused, return false so other handlers get them. Left and right queue a backward or
 * forward seek whose step comes from acceleratedSeekPreviewStepMs. The native repeat count is
 * passed in, so holding a key can change the step. Enter or center commits the queued seek at
 * once.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.zenvaria.tv.ui.screens.player.preview.acceleratedSeekPreviewStepMs

internal class PlayerScreenPlayerScreenContentClosure83x3x47x1x2x3x5x1(
    private val queueControlsSeek: (Long) -> Unit,
    private val commitControlsSeekNow: () -> Unit,
    private val finishSeek: (Boolean) -> Unit,
    private val playButtonFocusRequester: FocusRequester,
    private val trackbarFocused: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        if (keyEvent.type != KeyEventType.KeyDown) return false
        if (!trackbarFocused.value) return false
        return when (keyEvent.key) {
            Key.DirectionLeft -> {
                val repeatCount = keyEvent.nativeKeyEvent.repeatCount
                val backwardSeek = acceleratedSeekPreviewStepMs(repeatCount)
                queueControlsSeek(-backwardSeek)
                true
            }

            Key.DirectionRight -> {
                val repeatCount = keyEvent.nativeKeyEvent.repeatCount
                val forwardSeek = acceleratedSeekPreviewStepMs(repeatCount)
                queueControlsSeek(forwardSeek)
                true
            }

            Key.Enter, Key.DirectionCenter -> {
                commitControlsSeekNow.invoke()
                true
            }

            Key.DirectionUp -> {
                // Up ends the seek with false before moving focus to the play button.
                finishSeek(false)
                playButtonFocusRequester.requestFocus()
                true
            }

            // Down is consumed with no action, so no later handler receives it. Every other key
            // returns false and passes on.
            Key.DirectionDown -> true
            else -> false
        }
    }
}
