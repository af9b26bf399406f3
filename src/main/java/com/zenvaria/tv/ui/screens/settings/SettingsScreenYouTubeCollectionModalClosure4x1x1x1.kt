/*
 * Handles key presses for the YouTube collection modal as a key-event callback. It reacts only to
 * key-down events. Up and Down move the row focus in focusedIndex, Left and Right go to
 * stepAction, and Enter or center goes to activate. Changes are written into the shared
 * MutableIntState and MutableState holders, so any composable reading them recomposes.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import com.zenvaria.tv.data.repository.YouTubeCollection

internal class SettingsScreenYouTubeCollectionModalClosure4x1x1x1(
    private val onDismiss: () -> Unit,
    private val itemCount: Int,
    private val isRtl: Boolean,
    private val focusedIndex: MutableIntState,
    private val armedVideoId: MutableState<String?>,
    private val focusedAction: MutableIntState,
    private val onAddVideo: () -> Unit,
    private val onRename: () -> Unit,
    private val videos: List<YouTubeCollection.Video>,
    private val onMoveVideo: (YouTubeCollection.Video, Int) -> Unit,
    private val isTouchDevice: Boolean,
    private val onRemoveVideo: (YouTubeCollection.Video) -> Unit,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Key-up events return false unhandled, so each press acts once rather than on both down
        // and up.
        if (event.type != KeyEventType.KeyDown) return false
        // Keys not listed below return false, so they continue on to other handlers.
        return when (event.key) {
            // onDismiss runs and the event is consumed, so it does not also reach outer handlers.
            Key.Back, Key.Escape -> {
                onDismiss()
                true
            }
            Key.DirectionUp -> {
                // Focus stops at 0. armedVideoId is still cleared when the top row cannot move,
                // which drops any armed delete confirmation.
                if (focusedIndex.intValue > 0) focusedIndex.intValue--
                armedVideoId.value = null
                true
            }
            Key.DirectionDown -> {
                // Focus stops at itemCount - 1. With 3 items and focus at 2, focus stays at 2.
                // With 0 items the test 0 < -1 fails and nothing moves.
                if (focusedIndex.intValue < itemCount - 1) focusedIndex.intValue++
                armedVideoId.value = null
                true
            }
            // Left/right step through the row's actions, mirrored for RTL layouts
            Key.DirectionLeft -> {
                stepAction(focusedIndex, armedVideoId, focusedAction, isRtl)
                true
            }
            Key.DirectionRight -> {
                // Right passes !isRtl and Left passes isRtl. In LTR, Left gets false and Right
                // gets true, and RTL swaps them.
                stepAction(focusedIndex, armedVideoId, focusedAction, !isRtl)
                true
            }
            Key.Enter, Key.DirectionCenter -> {
                // The focused row is read from focusedIndex at the moment of the press and passed
                // along with the holder itself.
                activate(
                    onAddVideo,
                    onRename,
                    focusedAction,
                    videos,
                    onMoveVideo,
                    isTouchDevice,
                    onRemoveVideo,
                    armedVideoId,
                    focusedIndex,
                    focusedIndex.intValue,
                )
                true
            }
            else -> false
        }
    }
}
