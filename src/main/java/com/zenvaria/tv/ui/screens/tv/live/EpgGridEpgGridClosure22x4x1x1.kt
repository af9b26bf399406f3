/*
 * Key handler that consumes only Back or Escape key-down events and routes them by focus mode.
 * Returning true marks the event handled, and returning false lets other handlers receive it.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Handles Back/Escape: leaves the EPG for the selected channel, or moves left from the channel list.
 */
internal class EpgGridEpgGridClosure22x4x1x1(
    private val focusMode: EpgGridFocusMode,
    private val onExitEpg: (EnrichedChannel) -> Unit,
    private val selectedChannel: EnrichedChannel,
    private val boxWithConstraintsScope: BoxWithConstraintsScope,
    private val onMoveLeftFromChannels: () -> Unit,
    private val selectedChannelFocusRequester: FocusRequester
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // Key-up events and every other key return false without being consumed, so they still
        // reach other handlers.
        if (keyEvent.type != KeyEventType.KeyDown) return false
        if (keyEvent.key != Key.Back && keyEvent.key != Key.Escape) return false

        if (focusMode == EpgGridFocusMode.Epg) {
            onExitEpg(selectedChannel)
            // onExitEpg runs first, and then any exception from requestFocus, such as one from a
            // requester not attached to a node, is swallowed so the Back press still counts as
            // handled.
            runCatching { selectedChannelFocusRequester.requestFocus() }
        } else {
            onMoveLeftFromChannels()
        }
        return true
    }
}
