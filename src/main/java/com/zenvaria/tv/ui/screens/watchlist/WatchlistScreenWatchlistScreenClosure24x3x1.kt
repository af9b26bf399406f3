/*
 * Turns key presses on the top bar into focus moves and navigation. Only key-down events act: left
 * and right step an index stored in topIndexState, down sends focus to firstTab, and confirm keys
 * run the action for the item that index maps to. Both the index bound and the item mapping depend
 * on whether currentProfile is non-null. Returning true consumes the event, while false lets other
 * handlers see it.
 */
package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.ui.components.MusicNavigation
import com.zenvaria.tv.ui.components.NewsNavigation
import com.zenvaria.tv.ui.components.SidebarItem
import com.zenvaria.tv.ui.components.topBarFocusedItem
import com.zenvaria.tv.ui.components.topBarMaxIndex
import com.zenvaria.tv.ui.focus.mirrorHorizontalForRtl

internal class WatchlistScreenWatchlistScreenClosure24x3x1(
    private val isRtl: Boolean,
    private val currentProfile: Profile?,
    private val firstTab: FocusRequester,
    private val onNavigateToHome: () -> Unit,
    private val onNavigateToSearch: () -> Unit,
    private val onNavigateToTv: () -> Unit,
    private val onNavigateToSettings: (String?) -> Unit,
    private val onSwitchProfile: () -> Unit,
    private val topIndexState: MutableIntState,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        if (keyEvent.type != KeyEventType.KeyDown) {
            return false
        }
        // The key is mapped through mirrorHorizontalForRtl with isRtl before matching, so the
        // branches below test the mapped key.
        val key = mirrorHorizontalForRtl(keyEvent.key, isRtl)
        when (key) {
            Key.DirectionLeft -> {
                // Clamped at 0, so Left at index 0 stays at 0 yet still returns true.
                topIndexState.intValue = (topIndexState.intValue - 1).coerceAtLeast(0)
                return true
            }
            Key.DirectionRight -> {
                // Bounded by topBarMaxIndex; if it gives 5, Right at 5 stays at 5.
                topIndexState.intValue =
                    (topIndexState.intValue + 1).coerceAtMost(topBarMaxIndex(currentProfile != null))
                return true
            }
            Key.DirectionDown -> {
                firstTab.requestFocus()
                return true
            }
            Key.Enter, Key.DirectionCenter, Key.NumPadEnter -> {
                // A null item runs onSwitchProfile, and WATCHLIST only moves focus to firstTab
                // rather than navigating.
                when (topBarFocusedItem(topIndexState.intValue, currentProfile != null)) {
                    null -> onSwitchProfile()
                    SidebarItem.HOME -> onNavigateToHome()
                    SidebarItem.SEARCH -> onNavigateToSearch()
                    SidebarItem.TV -> onNavigateToTv()
                    SidebarItem.NEWS -> NewsNavigation.open()
                    SidebarItem.MUSIC -> MusicNavigation.open()
                    SidebarItem.SETTINGS -> onNavigateToSettings(null)
                    SidebarItem.WATCHLIST -> firstTab.requestFocus()
                }
                return true
            }
            else -> return false
        }
    }
}
