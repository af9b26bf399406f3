package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.zenvaria.tv.ui.focus.mirrorHorizontalForRtl

/**
 * Key-event handler for the Quick Zap channel/category panel. Two focus regions: the
 * channel list (default) and the categories list (entered with D-pad left). Handles only
 * key-down events, with horizontal keys mirrored for RTL layouts: up/down move the
 * selection within the focused region, center/enter open a channel, right opens the
 * channel's action, left switches focus to the categories, Back/Esc dismisses.
 *
 * The focus and selection state is passed in by the host so the panel re-composes on changes.
 */
internal class QuickZapOverlayQuickZapOverlayClosure6x1x1(
    private val isRtl: Boolean,
    private val categories: List<LiveCategory>,
    private val onCategorySelected: (String) -> Unit,
    private val channels: List<EnrichedChannel>,
    private val selectedCategoryId: String,
    private val onRightClick: (EnrichedChannel) -> Unit,
    private val onChannelSelect: (EnrichedChannel) -> Unit,
    private val onDismiss: () -> Unit,
    private val categoryListFocused: MutableState<Boolean>,
    private val selectedCategoryIndex: MutableIntState,
    private val originalCategoryId: MutableState<String>,
    private val selectedChannelIndex: MutableIntState,
) : (KeyEvent) -> Boolean {
    override operator fun invoke(keyEvent: KeyEvent): Boolean {
        // Key-up and other event types are not consumed, so each press acts only once.
        if (keyEvent.type != KeyEventType.KeyDown) return false
        val key = mirrorHorizontalForRtl(keyEvent.key, isRtl)

        return if (categoryListFocused.value) {
            when (key) {
                Key.DirectionUp -> {
                    if (categories.isNotEmpty()) {
                        // Wraps around: adding categories.size keeps the left operand
                        // non-negative, because Kotlin's % keeps the sign of the dividend. From
                        // index 0 of 5 this gives (0 - 1 + 5) % 5 = 4, the last category.
                        val newIndex = (selectedCategoryIndex.intValue - 1 + categories.size) % categories.size
                        selectedCategoryIndex.intValue = newIndex
                        onCategorySelected(categories[newIndex].id)
                    }
                    true
                }
                Key.DirectionDown -> {
                    if (categories.isNotEmpty()) {
                        val newIndex = (selectedCategoryIndex.intValue + 1) % categories.size
                        selectedCategoryIndex.intValue = newIndex
                        onCategorySelected(categories[newIndex].id)
                    }
                    true
                }
                Key.DirectionRight, Key.Enter, Key.DirectionCenter -> {
                    // Already selected via up/down; just return focus to channels
                    categoryListFocused.value = false
                    true
                }
                Key.DirectionLeft, Key.Back, Key.Escape -> {
                    // Revert to original category and return to channel list
                    onCategorySelected(originalCategoryId.value)
                    categoryListFocused.value = false
                    true
                }
                else -> false
            }
        } else {
            when (key) {
                Key.Back, Key.Escape -> {
                    onDismiss()
                    true
                }
                Key.Enter, Key.DirectionCenter -> {
                    // The index is checked against the current list, because it can still point
                    // past the end after the channel list has shrunk. The key is consumed even
                    // when nothing is opened.
                    if (channels.isNotEmpty() && selectedChannelIndex.intValue in channels.indices) {
                        onChannelSelect(channels[selectedChannelIndex.intValue])
                    }
                    true
                }
                Key.DirectionRight -> {
                    if (channels.isNotEmpty() && selectedChannelIndex.intValue in channels.indices) {
                        onRightClick(channels[selectedChannelIndex.intValue])
                    }
                    true
                }
                Key.DirectionLeft -> {
                    // Switch focus to category list, remembering the category to revert to.
                    originalCategoryId.value = selectedCategoryId
                    categoryListFocused.value = true
                    true
                }
                Key.DirectionUp -> {
                    if (channels.isNotEmpty()) {
                        selectedChannelIndex.intValue =
                            (selectedChannelIndex.intValue - 1 + channels.size) % channels.size
                    }
                    true
                }
                Key.DirectionDown -> {
                    if (channels.isNotEmpty()) {
                        selectedChannelIndex.intValue =
                            (selectedChannelIndex.intValue + 1) % channels.size
                    }
                    true
                }
                else -> false
            }
        }
    }
}
