/*
 * Turns key-down events in the update modal into actions: Back and Escape dismiss it, left and
 * right move a focus index shared with the caller across the buttons, Enter and center run the
 * focused button's action, and up and down scroll the release notes. Returning true consumes the
 * event, and any key not handled here returns false.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AppUpdateModalAppUpdateModalClosure4x1x1x1(
    private val onDismiss: () -> Unit,
    private val buttons: List<ActionButtonConfig>,
    private val showNotes: Boolean,
    private val notesScrollState: ScrollState,
    private val notesScrollStepPx: Float,
    private val scope: CoroutineScope,
    private val focusedIndex: MutableIntState,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Key-up events fall through, so each press acts only once.
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.key) {
            Key.Back -> {
                onDismiss()
                true
            }
            Key.Escape -> {
                onDismiss()
                true
            }
            Key.DirectionRight -> {
                // Clamped to the last index; with no buttons lastIndex is -1, so the index becomes
                // -1.
                focusedIndex.intValue =
                    (focusedIndex.intValue + 1).coerceAtMost(buttons.lastIndex)
                true }
            Key.DirectionLeft -> {
                // Clamped at zero, so left on the first button leaves focus where it is.
                focusedIndex.intValue =
                    (focusedIndex.intValue - 1).coerceAtLeast(0)
                true }
            Key.Enter, Key.DirectionCenter -> {
                // getOrNull turns an out-of-range index, such as -1, into no action.
                buttons.getOrNull(focusedIndex.intValue)?.action?.invoke()
                true }
            Key.DirectionDown, Key.DirectionUp -> {
                val step =
                    if (showNotes) updateNotesScrollDelta(
                        event.key == Key.DirectionDown,
                        notesScrollState.value,
                        notesScrollState.maxValue,
                        notesScrollStepPx
                    ) else null
                // A null step, which is always the case when notes are hidden, leaves the key
                // unconsumed.
                if (step != null) {
                    // Held keys scroll immediately; single presses animate.
                    val acceleratedScroll = event.nativeKeyEvent.repeatCount > 0
                    // Scrolling suspends, so it runs in the supplied scope instead of inside the
                    // key handler.
                    scope.launch {
                        if (acceleratedScroll) {
                            notesScrollState.scrollBy(step)
                        } else {
                            notesScrollState.animateScrollBy(step, tween(durationMillis = 100))
                        }
                    }
                }
                step != null }
            else -> false
        }
    }
}
