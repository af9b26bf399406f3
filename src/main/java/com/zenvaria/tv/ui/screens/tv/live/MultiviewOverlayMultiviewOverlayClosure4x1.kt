/*
 * Handles key presses for the multiview grid only while neither the tile menu nor the channel
 * picker is open. Arrow keys move focus to a neighbouring cell, and confirm keys open either the
 * menu for the focused tile or the picker. Focus, audio, menu and picker indexes are shared
 * mutable state, and this handler writes to them.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class MultiviewOverlayMultiviewOverlayClosure4x1(
    private val cellCount: Int,
    private val portrait: Boolean,
    private val tiles: List<MultiviewTile>,
    private val menuFor: MutableState<Int?>,
    private val pickerFor: MutableState<Int?>,
    private val focusIndex: MutableIntState,
    private val audioIndex: MutableIntState,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only key-down events act, so each press is handled once and its key-up is left
        // unconsumed.
        if (event.type != KeyEventType.KeyDown) return false
        // While the menu or picker is open, returning false leaves the event to them.
        if (menuFor.value != null) return false
        if (pickerFor.value != null) return false
        val moved = when (event.key) {
            Key.DirectionLeft -> MultiviewDirection.Left
            Key.DirectionRight -> MultiviewDirection.Right
            Key.DirectionUp -> MultiviewDirection.Up
            Key.DirectionDown -> MultiviewDirection.Down
            else -> null
        }
        if (moved != null) {
            // The neighbour is computed from the current focus, direction, cell count and
            // orientation, then passed to selectTile with both indexes.
            selectTile(
                tiles,
                focusIndex,
                audioIndex,
                multiviewNeighbour(focusIndex.intValue, moved, cellCount, portrait),
            )
            // Arrow presses are always consumed, even when the neighbour is the current cell.
            return true
        }
        if (event.key == Key.DirectionCenter || event.key == Key.Enter || event.key == Key.NumPadEnter) {
            // Focus past the last tile opens the channel picker for a new tile
            if (focusIndex.intValue >= tiles.size) pickerFor.value = -1
            else menuFor.value = focusIndex.intValue
            return true
        }
        // Any other key is left unconsumed.
        return false
    }
}
