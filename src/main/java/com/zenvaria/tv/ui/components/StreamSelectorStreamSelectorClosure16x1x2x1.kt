/*
 * Handles remote and D-pad key events for a stream picker that has two focus zones: a list of
 * streams and a column of addon tabs. Each press reads and writes shared Compose state through
 * helper functions. That state covers the current zone, the focused and selected tab, and the
 * focused stream. Enter in the stream zone passes the focused stream to onSelect, and Back or
 * Escape calls onClose.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Used as a key-event handler, where returning true consumes the event and false lets it
 * propagate. Changes are written into the state objects passed in by the caller.
 */
internal class StreamSelectorStreamSelectorClosure16x1x2x1(
    private val isRtlLayoutDirection: Boolean,
    private val onClose: () -> Unit,
    private val tabLabels: List<String>,
    private val flatStreams: List<com.zenvaria.tv.data.model.StreamSource>,
    private val focusedStreamIndex: MutableIntState,
    private val focusZone: MutableState<String>,
    private val focusedTabIndex: MutableIntState,
    private val selectedTabIndex: MutableIntState,
    private val onSelect: (com.zenvaria.tv.data.model.StreamSource) -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val event = keyEvent.nativeKeyEvent
        // Select key-ups and auto-repeated select key-downs are consumed without acting, so
        // holding the center button fires onSelect only once, on the first key-down (repeatCount
        // 0).
        return if (
            (keyEvent.key == Key.Enter || keyEvent.key == Key.DirectionCenter) &&
            (keyEvent.type == KeyEventType.KeyUp || event.repeatCount > 0)
        ) {
            true
        } else if (keyEvent.type == KeyEventType.KeyDown) {
            val isRtl = isRtlLayoutDirection
            // Horizontal directions are mirrored for right-to-left layouts
            val actualKey = if (isRtl) {
                when (keyEvent.key) {
                    Key.DirectionLeft -> Key.DirectionRight
                    Key.DirectionRight -> Key.DirectionLeft
                    else -> keyEvent.key
                }
            } else {
                keyEvent.key
            }
            // Read once per event and shared by the Up, Down, Left and Enter branches below.
            val currentIdx = currentStreamFocusIndex(flatStreams, focusedStreamIndex)
            // After mirroring, a physical Right press in RTL arrives here as Left, so it moves
            // focus from the tabs back to the streams.
            when (actualKey) {
                Key.Back, Key.Escape -> {
                    onClose()
                    true
                }
                Key.DirectionUp -> {
                    // In the tab zone, Up moves one tab back and also selects it, so the selected
                    // tab follows the focused one; at tab 0 nothing changes.
                    if (com.zenvaria.tv.ui.components.getFocusZone(focusZone) == "addons") {
                        val tabIdx = com.zenvaria.tv.ui.components.getFocusedTabIndex(focusedTabIndex)
                        if (tabIdx > 0) {
                            com.zenvaria.tv.ui.components.setFocusedTabIndex(focusedTabIndex, tabIdx - 1)
                            com.zenvaria.tv.ui.components.setSelectedTabIndex(selectedTabIndex, com.zenvaria.tv.ui.components.getFocusedTabIndex(focusedTabIndex))
                            com.zenvaria.tv.ui.components.resetStreamFocus(focusedStreamIndex)
                        }
                    } else {
                        // Stops at the first stream, with no wrap-around.
                        if (currentIdx > 0) {
                            com.zenvaria.tv.ui.components.focusStream(focusedStreamIndex, currentIdx - 1)
                        }
                    }
                    // Each direction returns true even when nothing moves, so a press at an edge
                    // is consumed rather than passed on to other handlers.
                    true
                }
                Key.DirectionDown -> {
                    if (com.zenvaria.tv.ui.components.getFocusZone(focusZone) == "addons") {
                        // Bounded by the last tab: with 3 labels, index 2 is the limit and a
                        // further Down does nothing.
                        if (com.zenvaria.tv.ui.components.getFocusedTabIndex(focusedTabIndex) < tabLabels.size - 1) {
                            com.zenvaria.tv.ui.components.setFocusedTabIndex(focusedTabIndex, com.zenvaria.tv.ui.components.getFocusedTabIndex(focusedTabIndex) + 1)
                            com.zenvaria.tv.ui.components.setSelectedTabIndex(selectedTabIndex, com.zenvaria.tv.ui.components.getFocusedTabIndex(focusedTabIndex))
                            com.zenvaria.tv.ui.components.resetStreamFocus(focusedStreamIndex)
                        }
                    } else {
                        // With an empty list the bound is -1, so Down never moves focus.
                        if (currentIdx < flatStreams.size - 1) {
                            com.zenvaria.tv.ui.components.focusStream(focusedStreamIndex, currentIdx + 1)
                        }
                    }
                    true
                }
                Key.DirectionLeft -> {
                    if (com.zenvaria.tv.ui.components.getFocusZone(focusZone) == "addons") {
                        com.zenvaria.tv.ui.components.setFocusZone(focusZone, "streams")
                        // Refocuses the stream index that was current before the tabs were
                        // entered.
                        com.zenvaria.tv.ui.components.focusStream(focusedStreamIndex, currentIdx)
                    }
                    true
                }
                Key.DirectionRight -> {
                    // The tab zone can be entered only when there are at least two tabs.
                    if (com.zenvaria.tv.ui.components.getFocusZone(focusZone) == "streams" && tabLabels.size > 1) {
                        com.zenvaria.tv.ui.components.setFocusZone(focusZone, "addons")
                        // Tab focus starts on the currently selected tab, not on the tab where it
                        // was last left.
                        com.zenvaria.tv.ui.components.setFocusedTabIndex(focusedTabIndex, com.zenvaria.tv.ui.components.getSelectedTabIndex(selectedTabIndex))
                    }
                    true
                }
                Key.Enter, Key.DirectionCenter -> {
                    if (com.zenvaria.tv.ui.components.getFocusZone(focusZone) == "addons") {
                        // Enter on a tab confirms it by returning to the stream list with stream
                        // focus reset.
                        com.zenvaria.tv.ui.components.setFocusZone(focusZone, "streams")
                        com.zenvaria.tv.ui.components.resetStreamFocus(focusedStreamIndex)
                    } else {
                        // getOrNull keeps an out-of-range index, including any index into an empty
                        // list, from reaching onSelect.
                        flatStreams.getOrNull(currentIdx)?.let { onSelect(it) }
                    }
                    true
                }
                else -> false
            }
        } else {
            // Key-ups other than select are not consumed.
            false
        }
    }
}
