/*
 * Key handler for the trackbar that acts only on key-down while trackbarFocused is true and
 * otherwise returns false, leaving the event unconsumed. Left and right ask the caller to scrub by
 * a fixed step, enter or center commits the scrub, and up moves focus to the play button.
 */
package com.zenvaria.tv.ui.screens.player.tv

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class TvPlayerControlsTvPlayerControlsClosure1x1x2x2x3x1(
    private val onScrubSeekDelta: (Long) -> Unit,
    private val onCommitScrub: () -> Unit,
    private val playButtonFocusRequester: FocusRequester,
    private val trackbarFocused: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean =
        if (keyEvent.type == KeyEventType.KeyDown && trackbarFocused.value) {
            when (keyEvent.key) {
                Key.DirectionLeft -> {
                    // Each press sends the same fixed step of 10000; the sign gives the direction,
                    // and any accumulation is up to the callback.
                    onScrubSeekDelta(-10000L)
                    true
                }
                Key.DirectionRight -> {
                    onScrubSeekDelta(10000L)
                    true
                }
                Key.Enter, Key.DirectionCenter -> {
                    onCommitScrub()
                    true
                }
                Key.DirectionUp -> {
                    playButtonFocusRequester.requestFocus()
                    true
                }
                // Down is consumed with no action, so focus cannot leave the trackbar downward.
                Key.DirectionDown -> true
                else -> false
            }
        } else {
            false
        }
}
