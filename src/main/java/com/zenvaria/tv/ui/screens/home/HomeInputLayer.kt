/*
 * Key handling for home, written as plain functions over the caller's state holders so they can
 * run from key event callbacks. finishBackPress turns a Back release into its action and clears
 * the select tracking. handleNetflixHomeKey catches keys while the billboard layout's hero is
 * showing and returns null to hand a key to the rows' own handling. Both write
 * rowItemIndicesByCategoryId, which handleNetflixHomeKey reads back when focus returns to the
 * first row.
 */
package com.zenvaria.tv.ui.screens.home

import android.os.SystemClock
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.Job

/** How long after a Back release on home the platform's own Back is held off. */
private const val NATIVE_BACK_SUPPRESS_MS = 300L

/**
 * The release of Back on home: the hold job stops and any pending select is dropped. A short
 * press (not held to the return to the start, not cancelled) acts as Escape does: from the rows
 * it goes to the top bar, keeping the row's card; in the top bar it leaves the app. The
 * platform's own Back is held off for a moment so the same release does not act twice.
 */
internal fun finishBackPress(
    backPress: HomeBackPress,
    backHoldJob: MutableState<Job?>,
    returnHomeToStart: State<() -> Unit>,
    focusState: HomeFocusState,
    onExitApp: () -> Unit,
    categories: List<Category>,
    netflix: NetflixHomeContent?,
    selectPressedInHome: MutableState<Boolean>,
    selectDownAtMs: MutableLongState,
    suppressNativeBackUntil: MutableLongState,
) {
    // Cancelled first, so the hold job cannot fire a return to the start after the release has
    // been handled.
    backHoldJob.value?.cancel()
    backHoldJob.value = null
    selectPressedInHome.value = false
    selectDownAtMs.longValue = 0L
    // Stamped before the short-press check, so a held or cancelled press also holds off the
    // platform Back for NATIVE_BACK_SUPPRESS_MS.
    suppressNativeBackUntil.longValue = SystemClock.elapsedRealtime() + NATIVE_BACK_SUPPRESS_MS
    // release() also clears the press, so a second call for the same press returns false.
    if (!backPress.release()) return
    if (focusState.isSidebarFocused) {
        onExitApp()
    } else {
        // The row's card index is saved by row id, so a later return to that row can restore it.
        categories.getOrNull(focusState.currentRowIndex)?.let { focusState.rowItemIndicesByCategoryId[it.id] = focusState.currentItemIndex }
        focusState.isHeroFocused = false
        focusState.isSidebarFocused = true
    }
}

/**
 * Keys of the Netflix layout's billboard, while it shows. On the billboard: Left and Right move
 * between its two buttons, OK opens its title (as a resume from the first button), Menu opens its
 * context menu, Down goes to the first row and Up to the top bar. Up from the first row focuses
 * the billboard. Null leaves the key to the rows' handling.
 */
internal fun handleNetflixHomeKey(
    event: KeyEvent,
    content: NetflixHomeContent,
    state: HomeFocusState,
    categories: List<Category>,
    isRtl: Boolean,
    onBillboardOpen: (MediaItem, Boolean) -> Unit,
    onOpenContextMenu: (MediaItem, Boolean) -> Unit,
): Boolean? {
    // takeIf gives null when the billboard is hidden, so a hidden or absent billboard hands every
    // key back to the rows.
    val billboard = content.billboardItem?.takeIf { !content.billboardHidden } ?: return null
    // While the top bar has focus, it handles its own keys.
    if (state.isSidebarFocused) return null
    val key = event.key
    val down = event.type == KeyEventType.KeyDown
    if (!state.isHeroFocused) {
        // Only a key-down of Up on the first row enters the billboard; key-ups and all other keys
        // fall through to the rows.
        if (!down || key != Key.DirectionUp || state.currentRowIndex != 0) return null
        // The first row's card index is saved so that Down from the billboard can restore it.
        categories.firstOrNull()?.let { state.rowItemIndicesByCategoryId[it.id] = state.currentItemIndex }
        state.isHeroFocused = true
        state.heroButtonIndex = 0
        state.userHasNavigated = true
        state.lastNavEventTime = SystemClock.elapsedRealtime()
        return true
    }
    when (key) {
        Key.DirectionLeft, Key.DirectionRight -> if (down) {
            // Right picks button 1 and Left button 0; with isRtl the xor swaps them, so Left picks
            // 1. A second press in the same direction keeps the index, with no wrap.
            state.heroButtonIndex = if ((key == Key.DirectionRight) xor isRtl) 1 else 0
            state.userHasNavigated = true
        }
        // repeatCount 0 limits OK to the first key-down, so a held OK opens the title once; the
        // Boolean is true only for the first button.
        Key.Enter, Key.DirectionCenter, Key.NumPadEnter -> if (down && event.nativeKeyEvent.repeatCount == 0) {
            onBillboardOpen(billboard, state.heroButtonIndex == 0)
        }
        Key.Menu, Key.Info -> if (down) onOpenContextMenu(billboard, false)
        Key.DirectionDown -> if (down) {
            state.isHeroFocused = false
            state.userHasNavigated = true
            categories.firstOrNull()?.let { first ->
                state.currentRowIndex = 0
                state.preferredCategoryId = first.id
                // The saved index goes through restoredItemIndex, so a card recorded by key wins
                // and the index is kept within the row's current cards; with nothing saved it
                // starts from 0.
                state.currentItemIndex = state.restoredItemIndex(first, state.rowItemIndicesByCategoryId[first.id] ?: 0)
            }
            state.lastNavEventTime = SystemClock.elapsedRealtime()
        }
        Key.DirectionUp -> if (down) {
            state.isHeroFocused = false
            // Only the focus flags change here; this function requests no focus itself.
            state.isSidebarFocused = true
        }
        else -> return null
    }
    // Key-ups of handled keys reach this line too, so they are consumed and never reach the rows.
    return true
}
