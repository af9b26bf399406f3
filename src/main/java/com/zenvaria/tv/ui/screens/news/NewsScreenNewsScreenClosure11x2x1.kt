/*
 * Handles D-pad key-down events for the top bar and returns true whenever a key is consumed, so
 * other handlers don't act on it. Horizontal keys are mirrored for RTL before matching. Left and
 * right then step the shared topIndex, clamped to the range from 0 to topBarMaxIndex(hasProfile).
 * Enter-style keys resolve topIndex to an item through topBarFocusedItem and run that item's
 * callback. Down and the NEWS item both route through requestChipFocus.
 */
package com.zenvaria.tv.ui.screens.news

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import com.zenvaria.tv.ui.components.MusicNavigation
import com.zenvaria.tv.ui.components.SidebarItem
import com.zenvaria.tv.ui.components.topBarFocusedItem
import com.zenvaria.tv.ui.components.topBarMaxIndex
import com.zenvaria.tv.ui.focus.mirrorHorizontalForRtl

// D-pad handling for the top bar: left/right move the focused item, down jumps to the first chip,
// enter activates the focused item.
internal class NewsScreenNewsScreenClosure11x2x1(
    private val isRtl: Boolean,
    private val hasProfile: Boolean,
    private val boxScope: BoxWithConstraintsScope,
    private val onNavigateToHome: () -> Unit,
    private val onNavigateToSearch: () -> Unit,
    private val onNavigateToWatchlist: () -> Unit,
    private val onNavigateToTv: () -> Unit,
    private val onNavigateToSettings: () -> Unit,
    private val onSwitchProfile: () -> Unit,
    private val topIndex: MutableIntState,
    private val firstChip: FocusRequester) : (KeyEvent) -> Boolean {

    override fun invoke(it: KeyEvent): Boolean {
        // Only KeyDown acts, so each press fires once; key-up and other event types return false
        // and are left to other handlers.
        if (it.type != KeyEventType.KeyDown) return false
        // Matching below uses the key as returned by mirrorHorizontalForRtl for isRtl, not the raw
        // key.
        val key = mirrorHorizontalForRtl(it.key, isRtl)
        return when (key) {
            Key.DirectionLeft -> {
                // Pressing left at index 0 keeps it at 0 but still consumes the event.
                topIndex.intValue = (topIndex.intValue - 1).coerceAtLeast(0); true
            }
            Key.DirectionRight -> {
                // If topBarMaxIndex gives 5 and the index is already 5, right leaves it at 5.
                topIndex.intValue =
                    (topIndex.intValue + 1).coerceAtMost(topBarMaxIndex(hasProfile))
                true
            }
            Key.DirectionDown -> {
                requestChipFocus(); true
            }
            Key.Enter, Key.DirectionCenter, Key.NumPadEnter -> {
                // A null item from topBarFocusedItem is treated as the profile-switch entry.
                when (topBarFocusedItem(topIndex.intValue, hasProfile)) {
                    SidebarItem.HOME -> onNavigateToHome()
                    SidebarItem.SEARCH -> onNavigateToSearch()
                    SidebarItem.WATCHLIST -> onNavigateToWatchlist()
                    SidebarItem.TV -> onNavigateToTv()
                    SidebarItem.SETTINGS -> onNavigateToSettings()
                    // NEWS does not navigate; like Down, it moves focus to the first chip.
                    SidebarItem.NEWS -> requestChipFocus()
                    SidebarItem.MUSIC -> MusicNavigation.open()
                    null -> onSwitchProfile()
                }
                true
            }
            else -> false
        }
    }

    private fun requestChipFocus() {
        // The chip may not be attached yet; focus failures are ignored.
        try {
            firstChip.requestFocus()
        } catch (e: Throwable) {
        }
    }
}
