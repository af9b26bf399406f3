/*
 * Handles key presses for a person view. Back or escape closes it, left and right move a shared
 * focused index through the person's known-for list, and enter or center opens the focused item.
 * The handler returns false for key-up events and for unlisted keys, which passes them on.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.PersonDetails

internal class PersonModalPersonModalClosure7x1x1(
    private val onClose: () -> Unit,
    private val isRtl: Boolean,
    private val person: PersonDetails?,
    private val focusedKnownForIndex: MutableIntState,
    private val onMediaClick: (MediaType, Int) -> Unit,
) : Function1<KeyEvent, Boolean> {
    /**
     * This is the last valid index: 0 when the person or the list is null, and -1 for an empty
     * list, so moveNext never advances in that case.
     */
    private fun maxIndex(): Int = (person?.knownFor?.size ?: 1) - 1

    private fun moveNext() {
        val current = focusedKnownForIndex.intValue
        if (current < maxIndex()) {
            focusedKnownForIndex.intValue = current + 1
        }
    }

    private fun movePrevious() {
        val current = focusedKnownForIndex.intValue
        if (current > 0) {
            focusedKnownForIndex.intValue = current - 1
        }
    }

    private fun invokeOnKeyEvent(event: KeyEvent): Boolean {
        if (event.type != KeyEventType.KeyDown) return false
        when (event.key) {
            Key.Back, Key.Escape -> {
                onClose()
                return true
            }
            Key.DirectionLeft -> {
                // Left moves forward through the list in right-to-left layouts
                if (isRtl) moveNext() else movePrevious()
                return true
            }
            Key.DirectionRight -> {
                // Right mirrors left: in right-to-left layouts it steps back, otherwise it steps
                // forward, and each step stays within 0 through maxIndex.
                if (isRtl) movePrevious() else moveNext()
                return true
            }
            Key.Enter, Key.DirectionCenter -> {
                // getOrNull skips the callback when the focused index falls outside the list, yet
                // the key still counts as handled.
                person?.knownFor?.getOrNull(focusedKnownForIndex.intValue)?.let { onMediaClick(it.mediaType, it.id) }
                return true
            }
            else -> return false
        }
    }

    override fun invoke(event: KeyEvent): Boolean {
        return invokeOnKeyEvent(event)
    }
}
