/*
 * Turns home-screen key events into focus moves and navigation calls, returning true when an event
 * is consumed. It first drops events when the context menu is open or a WebView holds focus, then
 * lets a playing trailer swallow arrows, select and Back. Back is handed to HomeBackPress: a
 * KeyDown may launch a hold coroutine kept in backHoldJob, and the KeyUp calls finishBackPress.
 * Other keys pass a D-pad repeat gate, then focusState.reconcile, then handleNetflixHomeKey when
 * Netflix-style content exists, and only then the row-and-sidebar logic below, which mutates the
 * shared HomeFocusState. Select on content items is a two-step protocol: KeyDown stores
 * selectPressedInHome and selectDownAtMs, and KeyUp reads them to choose between a tap and a long
 * press, so every other path clears them.
 */
package com.zenvaria.tv.ui.screens.home

import android.os.SystemClock
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.ui.components.MusicNavigation
import com.zenvaria.tv.ui.components.NewsNavigation
import com.zenvaria.tv.ui.components.SidebarItem
import com.zenvaria.tv.ui.components.topBarFocusedItem
import com.zenvaria.tv.ui.focus.isArvioDpadNavigationKey
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Key handler for the home screen input layer: trailer interruption, Back press handling,
 * D-pad navigation between the sidebar and the content rows, and select / long-press actions.
 */
internal class HomeScreenHomeInputLayerKeyEventModifierClosure1x1(
    private val isContextMenuOpen: Boolean,
    private val homeView: android.view.View,
    private val trailerIsPlaying: Boolean,
    private val onTrailerStop: () -> Unit,
    private val backPress: HomeBackPress,
    private val backScope: kotlinx.coroutines.CoroutineScope,
    private val dpadRepeatGate: com.zenvaria.tv.ui.focus.ArvioDpadRepeatGate,
    private val focusState: HomeFocusState,
    private val netflix: NetflixHomeContent?,
    private val categories: List<Category>,
    private val categoryHasMoreMap: Map<String, Boolean>,
    private val isRtl: Boolean,
    private val onBillboardOpen: (MediaItem, Boolean) -> Unit,
    private val onOpenContextMenu: (MediaItem, Boolean) -> Unit,
    private val hasProfile: Boolean,
    private val onSwitchProfile: () -> Unit,
    private val onNavigateToSearch: () -> Unit,
    private val onNavigateToWatchlist: () -> Unit,
    private val onNavigateToTv: (String?, String?) -> Unit,
    private val onNavigateToSettings: () -> Unit,
    private val onExitApp: () -> Unit,
    private val onNavigateToCategory: (String) -> Unit,
    private val returnHomeToStart: androidx.compose.runtime.State<() -> Unit>,
    private val backHoldJob: androidx.compose.runtime.MutableState<Job?>,
    private val selectPressedInHome: androidx.compose.runtime.MutableState<Boolean>,
    private val selectDownAtMs: androidx.compose.runtime.MutableLongState,
    private val suppressNativeBackUntil: androidx.compose.runtime.MutableLongState,
    private val maxSidebarIndex: Int,
    private val isSportsHomeItem: (MediaItem) -> Boolean,
    private val onSportsHomeItemClick: (MediaItem) -> Unit,
    private val onNavigateToCollection: (String) -> Unit,
    private val onNavigateToDetails: (MediaType, Int?, Int?, Int?) -> Unit,
) : (KeyEvent) -> Boolean {
    /**
     * Handles one key event of the home screen. Returns true when the event was consumed.
     * Nothing is handled while the context menu is open or a WebView holds focus.
     */
    override fun invoke(event: KeyEvent): Boolean {
        val key = event.key
        // Returning false leaves the event unconsumed, so the open menu or the focused WebView can
        // handle it.
        if (isContextMenuOpen || homeView.findFocus() is android.webkit.WebView) {
            return false
        }

        // Only KeyDown is checked here, so the matching KeyUp still goes on to the handling below;
        // for Back that KeyUp reaches finishBackPress.
        if (trailerIsPlaying && event.type == KeyEventType.KeyDown) {
            when {
                isArvioDpadNavigationKey(event.key) -> {
                    // Arrows stop the trailer without moving focus.
                    onTrailerStop()
                    return true
                }
                key == Key.Enter || key == Key.DirectionCenter -> {
                    // Select stops the trailer without opening the item.
                    onTrailerStop()
                    return true
                }
                key == Key.Back -> {
                    // Back stops the trailer instead of leaving Home.
                    onTrailerStop()
                    return true
                }
                else -> {
                    // Any other key goes on to the normal handling below.
                }
            }
        }

        // Back is handled here in full: a press starts the hold job, a held press
        // returns Home to its start, and the release finishes the press.
        if (key == Key.Back) {
            if (event.type == KeyEventType.KeyDown) {
                val now = SystemClock.elapsedRealtime()
                // The results of backPress.down and backPress.hold decide the branch: a true down
                // launches the hold coroutine and keeps its Job in backHoldJob so finishBackPress
                // can use it, while a later KeyDown for which down is false and hold is true
                // returns Home to its start at once.
                if (backPress.down(now)) {
                    backHoldJob.value = backScope.launch(
                        block = HomeScreenHomeInputLayerKeyEventModifierClosure1x1x1(backPress, returnHomeToStart)
                    )
                } else if (backPress.hold(now)) {
                    // returnHomeToStart is a State holding a lambda, so this calls whichever
                    // lambda is current at press time, not one captured when the handler was
                    // built.
                    returnHomeToStart.value()
                }
            } else if (event.type == KeyEventType.KeyUp) {
                // A KeyUp flagged as canceled by the platform calls backPress.cancel() first, so
                // finishBackPress sees the press as canceled.
                if (event.nativeKeyEvent.isCanceled) backPress.cancel()
                finishBackPress(
                    backPress,
                    backHoldJob,
                    returnHomeToStart,
                    focusState,
                    onExitApp,
                    categories,
                    netflix,
                    selectPressedInHome,
                    selectDownAtMs,
                    suppressNativeBackUntil
                )
            }
            // Every Back event is consumed here, whatever its type, so none of the code below ever
            // sees Back.
            return true
        }

        // Releasing an arrow resets the repeat gate and clears horizontalHold, so the next press
        // starts a fresh repeat sequence.
        if (event.type == KeyEventType.KeyUp && isArvioDpadNavigationKey(event.key)) {
            dpadRepeatGate.reset()
            focusState.horizontalHold = false
        }

        // The gate gets the key code, repeat count and current time; when it says skip, the repeat
        // is consumed without moving focus, which throttles held arrows.
        if (
            event.type == KeyEventType.KeyDown &&
            isArvioDpadNavigationKey(event.key) &&
            dpadRepeatGate.shouldSkip(
                event.nativeKeyEvent.keyCode,
                event.nativeKeyEvent.repeatCount,
                SystemClock.elapsedRealtime()
            )
        ) {
            return true
        }

        if (event.type == KeyEventType.KeyDown && isArvioDpadNavigationKey(event.key)) {
            val horizontal = key == Key.DirectionLeft || key == Key.DirectionRight
            // True only for a held Left or Right on Netflix-style content: the first KeyDown has
            // repeatCount 0 and gives false, while auto-repeats 1, 2, … give true until the KeyUp
            // above clears it.
            focusState.horizontalHold = netflix != null && horizontal && event.nativeKeyEvent.repeatCount > 0
        }

        // Reconciling before any movement lets the indices below be read against the current
        // categories and has-more map.
        focusState.reconcile(categories, categoryHasMoreMap)
        val content = netflix
        // A non-null result from handleNetflixHomeKey ends handling and clears any pending select
        // press; a null result falls through to the classic row logic. This early return also
        // skips recordSelection at the end.
        if (content != null) {
            val handled = handleNetflixHomeKey(
                event = event,
                content = content,
                state = focusState,
                categories = categories,
                isRtl = isRtl,
                onBillboardOpen = onBillboardOpen,
                onOpenContextMenu = onOpenContextMenu,
            )
            if (handled != null) {
                selectPressedInHome.value = false
                selectDownAtMs.longValue = 0L
                return handled
            }
        }

        // Keys that match no case below leave this false, so they propagate to other handlers.
        var consumed = false

        when (event.type) {
            KeyEventType.KeyDown -> {
                when (key) {
                    Key.DirectionUp -> {
                        selectPressedInHome.value = false
                        selectDownAtMs.longValue = 0L
                        focusState.userHasNavigated = true
                        if (!focusState.isSidebarFocused) {
                            // Up from any row but the first moves up one row; at row 0 it moves
                            // focus to the sidebar, and with the sidebar already focused it does
                            // nothing but is still consumed.
                            if (focusState.currentRowIndex > 0) {
                                // Save position for CURRENT category before moving
                                val currentCat = categories.getOrNull(focusState.currentRowIndex)
                                // Saved indices are keyed by category id; a category with a null
                                // id saves nothing and is restored to 0.
                                currentCat?.id?.let { focusState.rowItemIndicesByCategoryId[it] = focusState.currentItemIndex }
                                focusState.currentRowIndex--
                                // Restore position for NEW category (with bounds check)
                                val newCat = categories.getOrNull(focusState.currentRowIndex)
                                val newIdx = newCat?.id?.let { focusState.rowItemIndicesByCategoryId[it] } ?: 0
                                // Example: at row 2, item 5, Up stores 5 for row 2, moves to row 1
                                // and, if row 1 has 3 saved, passes 3 through restoredItemIndex;
                                // an unsaved row starts from 0.
                                focusState.currentItemIndex = newCat?.let { focusState.restoredItemIndex(it, newIdx) } ?: 0
                                focusState.lastNavEventTime = SystemClock.elapsedRealtime()
                            } else {
                                // Save current position before leaving
                                val currentCat = categories.getOrNull(focusState.currentRowIndex)
                                currentCat?.id?.let { focusState.rowItemIndicesByCategoryId[it] = focusState.currentItemIndex }
                                // currentRowIndex is left unchanged, so a later Down returns to
                                // the same row.
                                focusState.isSidebarFocused = true
                            }
                        }
                        consumed = true
                    }
                    Key.DirectionDown -> {
                        selectPressedInHome.value = false
                        selectDownAtMs.longValue = 0L
                        focusState.userHasNavigated = true
                        if (focusState.isSidebarFocused) {
                            focusState.isSidebarFocused = false
                            // Restore position when entering content (with bounds check)
                            val cat = categories.getOrNull(focusState.currentRowIndex)
                            // Entering content from the sidebar falls back to the current item
                            // index rather than 0 when no saved index exists.
                            val idx = cat?.id?.let { focusState.rowItemIndicesByCategoryId[it] } ?: focusState.currentItemIndex
                            focusState.currentItemIndex = cat?.let { focusState.restoredItemIndex(it, idx) } ?: 0
                            focusState.lastNavEventTime = SystemClock.elapsedRealtime()
                        } else if (focusState.currentRowIndex < categories.size - 1) {
                            // Save position for CURRENT category before moving
                            val currentCat = categories.getOrNull(focusState.currentRowIndex)
                            // On the last row Down changes nothing but is still consumed; with an
                            // empty category list size - 1 is -1, so the row never moves.
                            currentCat?.id?.let { focusState.rowItemIndicesByCategoryId[it] = focusState.currentItemIndex }
                            focusState.currentRowIndex++
                            // Restore position for NEW category (with bounds check)
                            val newCat = categories.getOrNull(focusState.currentRowIndex)
                            val newIdx = newCat?.id?.let { focusState.rowItemIndicesByCategoryId[it] } ?: 0
                            focusState.currentItemIndex = newCat?.let { focusState.restoredItemIndex(it, newIdx) } ?: 0
                            focusState.lastNavEventTime = SystemClock.elapsedRealtime()
                        }
                        consumed = true
                    }
                    // RTL-aware navigation: In RTL mode, swap Left/Right
                    Key.DirectionLeft -> {
                        selectPressedInHome.value = false
                        selectDownAtMs.longValue = 0L
                        focusState.userHasNavigated = true
                        // Both move helpers always return true, so Left and Right are consumed
                        // even at an edge where focus cannot move.
                        consumed = if (isRtl) {
                            // RTL: Left arrow moves forward (right in LTR terms)
                            moveFocusForward(focusState, maxSidebarIndex, categories, categoryHasMoreMap)
                        } else {
                            // LTR normal: Left arrow moves backward
                            moveFocusBackward(focusState)
                        }
                    }
                    Key.DirectionRight -> {
                        selectPressedInHome.value = false
                        selectDownAtMs.longValue = 0L
                        focusState.userHasNavigated = true
                        consumed = if (isRtl) {
                            // RTL: Right arrow moves backward (left in LTR terms)
                            moveFocusBackward(focusState)
                        } else {
                            // LTR normal: Right arrow moves forward
                            moveFocusForward(focusState, maxSidebarIndex, categories, categoryHasMoreMap)
                        }
                    }
                    Key.Enter, Key.DirectionCenter -> {
                        // Sidebar entries act on KeyDown, while content items act only on the
                        // KeyUp below.
                        if (focusState.isSidebarFocused) {
                            // Profile (if available) + Home...Settings.
                            if (hasProfile && focusState.sidebarFocusIndex == 0) {
                                onSwitchProfile()
                            } else {
                                when (topBarFocusedItem(focusState.sidebarFocusIndex, hasProfile)) {
                                    SidebarItem.HOME -> {} // Already on Home
                                    SidebarItem.SEARCH -> onNavigateToSearch()
                                    SidebarItem.WATCHLIST -> onNavigateToWatchlist()
                                    SidebarItem.TV -> onNavigateToTv(null, null)
                                    SidebarItem.NEWS -> NewsNavigation.open()
                                    SidebarItem.MUSIC -> MusicNavigation.open()
                                    SidebarItem.SETTINGS -> onNavigateToSettings()
                                    null -> {}
                                }
                            }
                        } else if (!selectPressedInHome.value) {
                            // Only the first KeyDown stores the time; auto-repeat KeyDowns see the
                            // flag already set, so the hold time runs from the first press.
                            selectPressedInHome.value = true
                            selectDownAtMs.longValue = SystemClock.elapsedRealtime()
                        }
                        consumed = true
                    }
                    // Menu or Info opens the context menu at once, with no long press, except on
                    // the sidebar or the view-all tile; sports items go to their own click handler
                    // instead. The second argument is true only in the row whose id is
                    // "continue_watching".
                    Key.Menu, Key.Info -> {
                        selectPressedInHome.value = false
                        selectDownAtMs.longValue = 0L
                        if (!focusState.isSidebarFocused && !isCategoryViewAllFocused(categories, focusState, categoryHasMoreMap)) {
                            getFocusedItem(categories, focusState.currentRowIndex, focusState.currentItemIndex)
                                ?.takeIf(::isActionableHomeItem)
                                ?.let { item ->
                                    when {
                                        isSportsHomeItem(item) -> onSportsHomeItemClick(item)
                                        else -> onOpenContextMenu(
                                            item,
                                            categories.getOrNull(focusState.currentRowIndex)?.id == "continue_watching"
                                        )
                                    }
                                }
                        }
                        consumed = true
                    }
                    Key.Escape -> {
                        selectPressedInHome.value = false
                        selectDownAtMs.longValue = 0L
                        // From the sidebar, Escape exits the app; from content, it saves the row's
                        // item index and moves focus to the sidebar, like Up on the top row.
                        if (focusState.isSidebarFocused) {
                            onExitApp()
                        } else {
                            val currentCat = categories.getOrNull(focusState.currentRowIndex)
                            currentCat?.id?.let { focusState.rowItemIndicesByCategoryId[it] = focusState.currentItemIndex }
                            focusState.isSidebarFocused = true
                        }
                        consumed = true
                    }
                    else -> { }
                }
            }
            // Only select is handled on KeyUp; any other release leaves consumed false.
            KeyEventType.KeyUp -> {
                when (key) {
                    Key.Enter, Key.DirectionCenter -> {
                        // When the view-all tile is focused and the press began in content,
                        // release opens that category by id; a null id does nothing.
                        if (selectPressedInHome.value && !focusState.isSidebarFocused && isCategoryViewAllFocused(categories, focusState, categoryHasMoreMap)) {
                            categories.getOrNull(focusState.currentRowIndex)?.let { category ->
                                category.id?.let { categoryId -> onNavigateToCategory(categoryId) }
                            }
                        } else if (selectPressedInHome.value && !focusState.isSidebarFocused) {
                            // Example: KeyDown at 10000 ms and KeyUp at 10620 ms gives 620, so the
                            // context menu opens; a KeyUp at 10300 ms gives 300 and counts as a
                            // tap.
                            val holdDuration = SystemClock.elapsedRealtime() - selectDownAtMs.longValue
                            getFocusedItem(categories, focusState.currentRowIndex, focusState.currentItemIndex)
                                ?.takeIf(::isActionableHomeItem)
                                ?.let { item ->
                                    when {
                                        isSportsHomeItem(item) -> onSportsHomeItemClick(item)

                                        // CONTEXT MENU: Long press (500ms+)
                                        holdDuration >= 500L -> onOpenContextMenu(
                                            item,
                                            categories.getOrNull(focusState.currentRowIndex)?.id == "continue_watching"
                                        )

                                        else -> {
                                            // IPTV channel: navigate directly to TV at this channel
                                            val channelId = item.status?.removePrefix("iptv:")?.takeIf {
                                                // Example: status "iptv:abc" gives "abc"; "iptv:"
                                                // leaves a blank string and gives null; a status
                                                // without the prefix is returned unchanged by
                                                // removePrefix but fails the startsWith check, so it
                                                // also gives null.
                                                item.status?.startsWith("iptv:") == true && it.isNotBlank()
                                            }

                                            // Collection item: navigate to Collections page for this collection
                                            val collectionId = item.status?.removePrefix("collection:")?.takeIf {
                                                item.status?.startsWith("collection:") == true && it.isNotBlank()
                                            }

                                            when {
                                                // An IPTV channel wins over a collection, and both
                                                // win over the details screen.
                                                channelId != null -> onNavigateToTv(channelId, null)
                                                collectionId != null -> onNavigateToCollection(collectionId)
                                                // NORMAL TAP: Details (Movie/TV/Episode)
                                                else -> onNavigateToDetails(
                                                    item.mediaType,
                                                    item.id,
                                                    item.nextEpisode?.seasonNumber,
                                                    item.nextEpisode?.episodeNumber
                                                )
                                            }
                                        }
                                    }
                                }
                        }
                        // Cleared after every select release, even when no press was recorded, so
                        // a stray KeyUp cannot start an action later.
                        selectPressedInHome.value = false
                        selectDownAtMs.longValue = 0L
                        consumed = true
                    }
                }
            }
        }

        // Record the selection after D-pad arrow presses.
        if (event.type == KeyEventType.KeyDown && isArvioDpadNavigationKey(event.key)) {
            // Runs only for arrow KeyDowns that reach the classic path; skipped repeats and
            // Netflix-handled keys returned earlier.
            focusState.recordSelection(categories)
        }

        return consumed
    }

    // Focus helpers used by the key handler.
    companion object {
        /**
         * True only when the item index equals the view-all slot that homeRowViewAllIndex reports
         * for the row; a missing row gives false.
         */
        private fun isCategoryViewAllFocused(
            categories: List<Category>,
            state: HomeFocusState,
            categoryHasMore: Map<String, Boolean>
        ): Boolean {
            val category = categories.getOrNull(state.currentRowIndex) ?: return false
            val hasMore = categoryHasMore[category.id] == true
            return state.currentItemIndex == homeRowViewAllIndex(category, hasMore)
        }

        /**
         * Forward movement without wrapping: the sidebar stops at maxSidebarFocusIndex, and a row
         * stops at its last navigable item plus one extra slot when the row supports view-all.
         */
        private fun moveFocusForward(
            state: HomeFocusState,
            maxSidebarFocusIndex: Int,
            categories: List<Category>,
            categoryHasMore: Map<String, Boolean>
        ): Boolean {
            if (state.isSidebarFocused) {
                if (state.sidebarFocusIndex < maxSidebarFocusIndex) {
                    state.sidebarFocusIndex++
                    state.lastNavEventTime = SystemClock.elapsedRealtime()
                }
            } else {
                val cat = categories.getOrNull(state.currentRowIndex)
                val items = cat?.items
                val filteredCount = items?.let { navigableHomeItems(it).size } ?: 0
                val hasMore = cat?.let {
                    homeRowSupportsViewAll(it, categoryHasMore[it.id] == true)
                } ?: false
                // Counts navigableHomeItems, not the raw items. Example: 8 navigable items with
                // view-all give maxIndex 8, so index 8 is the view-all tile; an empty row without
                // view-all gives -1 and never moves.
                val maxIndex = filteredCount - 1 + (if (hasMore) 1 else 0)

                if (state.currentItemIndex < maxIndex) {
                    state.currentItemIndex++
                    state.lastNavEventTime = SystemClock.elapsedRealtime()
                }
            }
            return true
        }

        /**
         * Backward movement stops at index 0 in both the sidebar and the row; Left at the first
         * item does not move focus to the sidebar, but the key is still consumed.
         */
        private fun moveFocusBackward(state: HomeFocusState): Boolean {
            if (state.isSidebarFocused) {
                if (state.sidebarFocusIndex > 0) {
                    state.sidebarFocusIndex--
                    state.lastNavEventTime = SystemClock.elapsedRealtime()
                }
            } else {
                if (state.currentItemIndex != 0) {
                    state.currentItemIndex--
                    state.lastNavEventTime = SystemClock.elapsedRealtime()
                }
            }
            return true
        }
    }
}
