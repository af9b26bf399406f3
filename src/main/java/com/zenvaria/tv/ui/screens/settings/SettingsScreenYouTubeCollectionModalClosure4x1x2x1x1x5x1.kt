/*
 * Draws a video row's three action chips: move up, move down and delete, with 8dp gaps between
 * them. Each chip shows focus only when the row is focused and focusedAction equals its slot
 * number (0, 1 or 2). Every click goes to press with that same slot number, so a touch click and a
 * key-driven activation name an action the same way. Move up is disabled on the first video and
 * move down on the last. The delete chip switches to confirm styling while armed is true.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.zenvaria.tv.data.repository.YouTubeCollection

internal class SettingsScreenYouTubeCollectionModalClosure4x1x2x1x1x5x1(
    private val rowFocused: Boolean,
    private val index: Int,
    private val rowIndex: Int,
    private val videos: List<YouTubeCollection.Video>,
    private val onMoveVideo: (YouTubeCollection.Video, Int) -> Unit,
    private val isTouchDevice: Boolean,
    private val onRemoveVideo: (YouTubeCollection.Video) -> Unit,
    private val armed: Boolean,
    private val focusedAction: MutableIntState,
    private val focusedIndex: MutableIntState,
    private val armedVideoId: MutableState<String?>,
) {
    @Composable
    fun invoke(scope: RowScope) {
        // Slot 0 is disabled at index 0, since there is nothing above the first video to swap
        // with.
        YouTubeActionChip(
            icon = Icons.Default.ArrowUpward,
            isFocused = rowFocused && focusedAction.intValue == 0,
            onClick = {
                press(
                    rowIndex,
                    index,
                    focusedIndex,
                    focusedAction,
                    videos,
                    onMoveVideo,
                    isTouchDevice,
                    onRemoveVideo,
                    armedVideoId,
                    0,
                )
            },
            enabled = index > 0,
        )
        Spacer(modifier = Modifier.width(8.dp))
        // Slot 1 is enabled only while index < videos.size - 1. With 4 videos, the chip at index 3
        // is disabled.
        YouTubeActionChip(
            icon = Icons.Default.ArrowDownward,
            isFocused = rowFocused && focusedAction.intValue == 1,
            onClick = {
                press(
                    rowIndex,
                    index,
                    focusedIndex,
                    focusedAction,
                    videos,
                    onMoveVideo,
                    isTouchDevice,
                    onRemoveVideo,
                    armedVideoId,
                    1,
                )
            },
            enabled = index < videos.size - 1,
        )
        Spacer(modifier = Modifier.width(8.dp))
        // Slot 2 sets no enabled flag, so delete is offered on every row. isConfirm follows armed.
        YouTubeActionChip(
            icon = Icons.Default.Delete,
            isFocused = rowFocused && focusedAction.intValue == 2,
            onClick = {
                press(
                    rowIndex,
                    index,
                    focusedIndex,
                    focusedAction,
                    videos,
                    onMoveVideo,
                    isTouchDevice,
                    onRemoveVideo,
                    armedVideoId,
                    2,
                )
            },
            isConfirm = armed,
        )
    }
}
