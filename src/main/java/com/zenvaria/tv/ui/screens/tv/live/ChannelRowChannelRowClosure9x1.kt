/*
 * Interprets remote key events for a channel row. Center or Enter tells a click from a held-key
 * long press, using the event's repeat count and the shared longPressConsumed flag. Menu triggers
 * the long-press action on key-down. Other key-downs pass through mirrorHorizontalForRtl with
 * isRtl before being dispatched to the move callbacks.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.zenvaria.tv.ui.focus.mirrorHorizontalForRtl

/**
 * Used as a key handler; a true result means the event was handled.
 */
internal class ChannelRowChannelRowClosure9x1(
    private val onLongPress: (Boolean) -> Unit,
    private val onClick: () -> Unit,
    private val isRtl: Boolean,
    private val onMoveLeft: () -> Unit,
    private val onMoveRight: () -> Boolean,
    private val onMoveUp: () -> Boolean,
    private val onMoveDown: () -> Boolean,
    private val longPressConsumed: MutableState<Boolean>
) : (KeyEvent) -> Boolean {

    override fun invoke(keyEvent: KeyEvent): Boolean {
        val native = keyEvent.nativeKeyEvent
        return when {
            keyEvent.key == Key.DirectionCenter || keyEvent.key == Key.Enter -> {
                if (keyEvent.type == KeyEventType.KeyDown) {
                    // A repeated key-down means the key is held: fire the long press once.
                    if (native.repeatCount == 0) {
                        // A fresh press clears the flag, so the matching key-up counts as a click
                        // unless repeats arrive first.
                        longPressConsumed.value = false
                    } else if (!longPressConsumed.value) {
                        // The flag is set before the callback, so later repeats do not fire it
                        // again and the key-up skips onClick.
                        longPressConsumed.value = true
                        onLongPress(true)
                    }
                } else if (keyEvent.type == KeyEventType.KeyUp) {
                    // Example: down with repeat 0, then up, gives onClick. Down 0, down 1, then up
                    // gives only onLongPress(true).
                    if (!longPressConsumed.value) onClick()
                }
                // Every center or Enter event, repeats included, is reported as handled.
                true
            }
            keyEvent.key == Key.Menu -> {
                // Menu fires on key-down only, and passes false where a held center key passes
                // true.
                if (keyEvent.type == KeyEventType.KeyDown) onLongPress(false)
                true
            }
            // Other keys are dispatched only on key-down; their key-up falls to the else branch
            // and is not reported as handled.
            keyEvent.type == KeyEventType.KeyDown -> {
                when (mirrorHorizontalForRtl(keyEvent.key, isRtl)) {
                    // Left is always reported as handled; the other directions return whatever
                    // their callback returns.
                    Key.DirectionLeft -> { onMoveLeft(); true }
                    Key.DirectionRight -> onMoveRight()
                    Key.DirectionUp -> onMoveUp()
                    Key.DirectionDown -> onMoveDown()
                    else -> false
                }
            }
            else -> false
        }
    }
}
