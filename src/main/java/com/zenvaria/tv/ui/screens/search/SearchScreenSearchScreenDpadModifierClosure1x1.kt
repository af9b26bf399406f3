/*
 * Handles key events for the search screen. It routes each key-down by the current focus zone: the
 * top sidebar, the search input, recent searches, the filter chips, an open filter panel and the
 * results. It moves focus by writing to Compose state holders that are shared with the screen.
 * Checks run in a fixed order: first voice-listening cancellation, then text-editing passthrough,
 * then the open filter panel, then RTL mirroring and the per-zone dispatch. Every consumed
 * key-down records its key in consumedDpadKey, so the matching key-up is swallowed too. Screen
 * changes and actions go through the callbacks, the view model and helpers such as moveGridFocus
 * and movePanelFocus.
 */
package com.zenvaria.tv.ui.screens.search

import android.os.SystemClock
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.SoftwareKeyboardController

import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.ui.components.MusicNavigation
import com.zenvaria.tv.ui.components.NewsNavigation
import com.zenvaria.tv.ui.components.SidebarItem
import com.zenvaria.tv.ui.components.topBarFocusedItem

/**
 * Implements (KeyEvent) -> Boolean so an instance can be used directly as a key handler, where
 * returning true consumes the event. The plain constructor values are fixed for the life of the
 * instance. The MutableState, MutableIntState and MutableLongState holders are read and written
 * here and shared with the composition.
 */
internal class SearchScreenSearchScreenDpadModifierClosure1x1(
    private val voiceSearch: VoiceSearch,
    private val keyboardController: SoftwareKeyboardController?,
    private val searchFocusRequester: FocusRequester,
    private val openPanelSpec: FilterPanelSpec?,
    private val isRtl: Boolean,
    private val panelShapes: List<PanelSectionShape>?,
    private val showFilters: Boolean,
    private val quickFilters: List<DiscoverChip>,
    private val filtersFocusRequester: FocusRequester,
    private val onBack: () -> Unit,
    private val showRecent: Boolean,
    private val hasAiResults: Boolean,
    private val hasGridResults: Boolean,
    private val gridColumns: Int,
    private val canEnterResults: Boolean,
    private val uiState: SearchUiState,
    private val activeCategories: List<Category>,
    private val maxSidebarIndex: Int,
    private val hasProfile: Boolean,
    private val onSwitchProfile: () -> Unit,
    private val onNavigateToHome: () -> Unit,
    private val onNavigateToWatchlist: () -> Unit,
    private val onNavigateToTv: () -> Unit,
    private val onNavigateToSettings: () -> Unit,
    private val viewModel: SearchViewModel,
    private val gridItems: List<MediaItem>,
    private val openSearchResult: (MediaItem) -> Unit,
    private val consumedDpadKey: MutableState<Key?>,
    private val isSearchEditing: MutableState<Boolean>,
    private val focusZone: MutableState<FocusZone>,
    private val panelFocus: MutableState<PanelFocus>,
    private val openDropdown: MutableState<String?>,
    private val dropdownFocusIndex: MutableIntState,
    private val openPanel: MutableState<DiscoverFilterId?>,
    private val focusedFilterIndex: MutableIntState,
    private val recentFocusRequester: FocusRequester,
    private val gridFocusIndex: MutableIntState,
    private val gridSlotCount: Int,
    private val currentRowIndex: MutableIntState,
    private val rowPositions: Map<String, Int>,
    private val currentItemIndex: MutableIntState,
    private val resultsLastNavEventTime: MutableLongState,
    private val enterResultsOnLoad: MutableState<Boolean>,
    private val sidebarFocusIndex: MutableIntState,
    private val focusedRecentIndex: MutableIntState,
    private val isMicFocused: MutableState<Boolean>,
    private val isClearQueryFocused: MutableState<Boolean>,
    private val recentSearches: State<List<String>>,
    private val suppressSelectUntilMs: MutableLongState,
    private val searchEditRequestNonce: MutableIntState,
    private val isTouchDevice: Boolean,
    private val onNavigateToDetails: (MediaType, Int) -> Unit,
) : (KeyEvent) -> Boolean {
    // Returns true when the key is consumed. Every path that consumes a key-down stores that key
    // in consumedDpadKey before returning true; unhandled keys return false.
    override fun invoke(event: KeyEvent): Boolean {
        // Fully consume the key-UP that belongs to a key-DOWN we already handled.
        if (event.type == KeyEventType.KeyUp) {
            // Only the key-up of the last consumed key-down is swallowed. Clearing the slot means
            // a second key-up for the same key passes through. Key-ups whose down was not handled
            // here return false so other handlers see them.
            if (consumedDpadKey.value == event.key) {
                consumedDpadKey.value = null
                return true
            }
            return false
        }
        // Event types other than down and up are not handled.
        if (event.type != KeyEventType.KeyDown) return false

        // Back/Escape must always hard-cancel listening, before any zone gating or
        // consumption masking can swallow it.
        if ((event.key == Key.Back || event.key == Key.Escape) && voiceSearch.cancelIfListening()) {
            // Recording the key makes the following Back key-up get swallowed as well. This
            // happens only when cancelIfListening returns true; otherwise Back continues to the
            // checks below.
            consumedDpadKey.value = event.key
            return true
        }

        // When search editing is active, don't intercept D-pad keys
        if (isSearchEditing.value) {
            // But allow Back to exit editing mode
            if (event.key == Key.Back || event.key == Key.Escape) {
                isSearchEditing.value = false
                keyboardController?.hide()
                // Focus returns to the search field. If the focus request throws, the exception is
                // ignored so Back still leaves editing mode and is still consumed.
                try { searchFocusRequester.requestFocus() } catch (_: Exception) {}
                consumedDpadKey.value = event.key
                return true
            }
            // Every key other than Back/Escape returns false while editing, so the text field
            // receives arrows and Enter unchanged.
            return false
        }

        // PANEL zone: handle the open panel (and its open dropdown). RTL mirrors the
        // horizontal directions so LEFT/RIGHT match the mirrored on-screen layout.
        if (focusZone.value == FocusZone.PANEL) {
            // The dropdown counts as open only when the dropdown under the current panel focus has
            // the key stored in openDropdown. If openDropdown holds some other key, input falls
            // through to panel-grid navigation.
            val openDropdownEntries = openPanelSpec?.dropdownAt(panelFocus.value)
                ?.takeIf { it.key == openDropdown.value }
                ?.entries
            // The flag starts true and is cleared only in the else branches. So every key listed
            // in the two when blocks is consumed, even when it changes nothing.
            var consumedPanel = true
            when {
                openDropdownEntries != null -> when (event.key) {
                    Key.DirectionUp, Key.DirectionDown -> {
                        val up = event.key == Key.DirectionUp
                        // Up passes -1 and Down passes +1 along with the entry count; any wrapping
                        // or clamping at the ends is left to moveDropdownFocus.
                        dropdownFocusIndex.intValue = moveDropdownFocus(
                            dropdownFocusIndex.intValue, openDropdownEntries.size, if (up) -1 else 1,
                        )
                    }
                    // Horizontal keys are consumed while a dropdown is open, so focus cannot leave
                    // the list sideways.
                    Key.DirectionLeft, Key.DirectionRight -> { /* swallow */ }
                    Key.Enter, Key.DirectionCenter -> {
                        // Activates the focused entry when the index is in range, then closes the
                        // dropdown either way. An out-of-range index only closes it.
                        openDropdownEntries.getOrNull(dropdownFocusIndex.intValue)?.onToggle?.invoke()
                        openDropdown.value = null
                    }
                    // Back closes only the dropdown. The panel stays open and focus stays in the
                    // PANEL zone.
                    Key.Back, Key.Escape -> openDropdown.value = null
                    else -> consumedPanel = false
                }
                else -> {
                    val logicalLeft = if (isRtl) Key.DirectionRight else Key.DirectionLeft
                    val logicalRight = if (isRtl) Key.DirectionLeft else Key.DirectionRight
                    // Mirrors horizontal keys into logical ones. For example, in RTL a physical
                    // Left press becomes DirectionRight, which gives colDelta +1 below.
                    val panelKey = when (event.key) {
                        Key.DirectionLeft -> logicalLeft
                        Key.DirectionRight -> logicalRight
                        else -> event.key
                    }
                    when (panelKey) {
                        Key.DirectionLeft, Key.DirectionRight, Key.DirectionUp, Key.DirectionDown -> {
                            val colDelta = when (panelKey) {
                                Key.DirectionLeft -> -1
                                Key.DirectionRight -> 1
                                else -> 0
                            }
                            val rowDelta = when (panelKey) {
                                Key.DirectionUp -> -1
                                Key.DirectionDown -> 1
                                else -> 0
                            }
                            // A null shape list is passed as an empty list. Each key produces
                            // exactly one nonzero delta, so a single move is either horizontal or
                            // vertical.
                            val moved = movePanelFocus(panelFocus.value, panelShapes ?: emptyList(), colDelta, rowDelta)
                            // hasLeft marks a move past the panel's edge. In that case panelFocus
                            // is not updated, the panel closes and focus returns to the chip row.
                            if (moved.hasLeft) {
                                // Moving off the panel's edge returns focus to the Filters zone.
                                openPanel.value = null
                                focusZone.value = FocusZone.FILTERS
                            } else {
                                panelFocus.value = moved
                            }
                        }
                        Key.Enter, Key.DirectionCenter -> {
                            val spec = openPanelSpec
                            // Enter on a dropdown cell opens that dropdown, and Enter on an option
                            // cell toggles the option. When neither exists at the focused position
                            // nothing happens, but the key is still consumed.
                            val dd = spec?.dropdownAt(panelFocus.value)
                            if (dd != null) {
                                openDropdown.value = dd.key
                                // Land the dropdown list on the currently-checked option, else the first one.
                                dropdownFocusIndex.intValue =
                                    dd.entries.indexOfFirst { it.isSelected }.takeIf { it >= 0 } ?: 0
                            } else {
                                spec?.optionAt(panelFocus.value)?.onToggle?.invoke()
                            }
                        }
                        // With no dropdown open, Back closes the whole panel and returns to the
                        // filter chips.
                        Key.Back, Key.Escape -> {
                            openPanel.value = null
                            focusZone.value = FocusZone.FILTERS
                        }
                        else -> consumedPanel = false
                    }
                }
            }
            // PANEL keys never reach the general dispatch below, so unhandled panel keys return
            // false here.
            if (consumedPanel) consumedDpadKey.value = event.key
            return consumedPanel
        }

        // RTL mirrors the horizontal layout, so swap the spatial directions once —
        // every focus-zone branch below then reasons in logical (visual) terms.
        // Vertical directions and Enter are shared.
        val key = when (event.key) {
            Key.DirectionLeft -> if (isRtl) Key.DirectionRight else Key.DirectionLeft
            Key.DirectionRight -> if (isRtl) Key.DirectionLeft else Key.DirectionRight
            else -> event.key
        }

        // Each branch yields whether the key was handled. The trailing also stores the key in
        // consumedDpadKey whenever the result is true, which pairs with the key-up check at the
        // top.
        return when (key) {
            Key.DirectionUp -> {
                when (focusZone.value) {
                    FocusZone.PANEL -> false // panel consumes directions before this dispatcher
                    // Up in the sidebar is consumed without moving, so focus cannot leave the top
                    // bar upward.
                    FocusZone.SIDEBAR -> true
                    // Up from the search field also ends text editing and hides the soft keyboard
                    // before focus moves to the sidebar.
                    FocusZone.SEARCH_INPUT -> {
                        // Move to sidebar
                        isSearchEditing.value = false
                        keyboardController?.hide()
                        focusZone.value = FocusZone.SIDEBAR
                        true
                    }
                    FocusZone.FILTERS -> {
                        // From the chip row, Up goes to recent searches when they are shown and
                        // otherwise to the search field. This mirrors the downward order search,
                        // recent, filters.
                        if (showRecent) {
                            focusRecent(recentFocusRequester, focusZone)
                        } else {
                            focusZone.value = FocusZone.SEARCH_INPUT
                            searchFocusRequester.requestFocus()
                        }
                        true
                    }
                    FocusZone.RECENT -> {
                        // Move back to search input
                        focusZone.value = FocusZone.SEARCH_INPUT
                        searchFocusRequester.requestFocus()
                        true
                    }
                    FocusZone.RESULTS -> {
                        // In results, Up checks four cases in order. AI results return false so
                        // another handler can take the key. The grid moves up one row unless focus
                        // is already in the first row. Category rows move up unless on row 0.
                        // Otherwise focus leaves to the filters or the search field. For example,
                        // with 4 columns index 6 moves to 2, and a further Up from index 2 leaves
                        // the grid.
                        if (hasAiResults) {
                            // AI results: not handled here
                            false
                        } else if (hasGridResults && gridFocusIndex.intValue >= gridColumns) {
                            // Grid mode: move focus up by columns
                            moveGridFocus(gridSlotCount, gridItems, gridColumns, viewModel, gridFocusIndex, -gridColumns)
                            true
                        } else if (!hasGridResults && currentRowIndex.intValue > 0) {
                            moveResultRow(activeCategories, rowPositions, currentRowIndex, currentItemIndex, resultsLastNavEventTime, -1)
                            true
                        } else if (showFilters && quickFilters.isNotEmpty()) {
                            focusZone.value = FocusZone.FILTERS
                            // Keeps the remembered chip index if it is still valid, else uses the
                            // first chip with isSet, else 0. For example, with 3 chips, a stale
                            // index of 5 and chip 1 set, focus lands on chip 1.
                            val preferredIdx = quickFilters.indexOfFirst { it.isSet }.takeIf { it >= 0 } ?: 0
                            focusedFilterIndex.intValue = if (focusedFilterIndex.intValue in quickFilters.indices) {
                                focusedFilterIndex.intValue
                            } else {
                                preferredIdx
                            }
                            try { filtersFocusRequester.requestFocus() } catch (_: Exception) {}
                            true
                        } else {
                            focusZone.value = FocusZone.SEARCH_INPUT
                            searchFocusRequester.requestFocus()
                            true
                        }
                    }
                }
            }
            Key.DirectionDown -> {
                when (focusZone.value) {
                    FocusZone.PANEL -> false
                    // Down from the sidebar always lands on the search field.
                    FocusZone.SIDEBAR -> {
                        focusZone.value = FocusZone.SEARCH_INPUT
                        searchFocusRequester.requestFocus()
                        true
                    }
                    FocusZone.SEARCH_INPUT -> {
                        isSearchEditing.value = false
                        keyboardController?.hide()
                        // From the search field, Down tries recent searches, then the filter
                        // chips, then the results; the first one available wins. The branch
                        // returns true in every case.
                        when {
                            showRecent -> {
                                focusRecent(recentFocusRequester, focusZone)
                            }
                            showFilters && quickFilters.isNotEmpty() -> {
                                focusFilters(quickFilters, filtersFocusRequester, focusZone, focusedFilterIndex)
                                true
                            }
                            // Entering results stamps resultsLastNavEventTime with
                            // SystemClock.elapsedRealtime, a monotonic clock. Every entry into
                            // RESULTS and every row-mode item move below does the same.
                            canEnterResults -> {
                                resultsLastNavEventTime.longValue = SystemClock.elapsedRealtime()
                                focusZone.value = FocusZone.RESULTS
                            }
                            else -> if (uiState.isLoading) enterResultsOnLoad.value = true
                        }
                        true
                    }
                    FocusZone.FILTERS -> {
                        // Down from the chips enters results only when canEnterResults is true.
                        // Otherwise the key is consumed and focus stays on the chips.
                        if (canEnterResults) {
                            resultsLastNavEventTime.longValue = SystemClock.elapsedRealtime()
                            focusZone.value = FocusZone.RESULTS
                        }
                        true
                    }
                    FocusZone.RECENT -> {
                        // Filters next if shown, else results.
                        when {
                            // From recent searches, Down goes to the chips when they are shown,
                            // then to the results. If neither is possible the key is still
                            // consumed.
                            showFilters && quickFilters.isNotEmpty() -> {
                                focusFilters(quickFilters, filtersFocusRequester, focusZone, focusedFilterIndex)
                                true
                            }
                            canEnterResults -> {
                                resultsLastNavEventTime.longValue = SystemClock.elapsedRealtime()
                                focusZone.value = FocusZone.RESULTS
                                true
                            }
                            else -> true
                        }
                    }
                    FocusZone.RESULTS -> {
                        if (hasAiResults) {
                            // AI results: not handled here
                            false
                        } else {
                            // The grid moves down by one full row of gridColumns; bounds against
                            // gridSlotCount are left to moveGridFocus. In row mode the move stops
                            // at the last index of activeCategories. For example, with 3
                            // categories row 2 does not move, but the key is still consumed.
                            if (hasGridResults) {
                                moveGridFocus(gridSlotCount, gridItems, gridColumns, viewModel, gridFocusIndex, gridColumns)
                            } else {
                                val nextOffset = 1
                                if (currentRowIndex.intValue < activeCategories.size - nextOffset) {
                                    moveResultRow(activeCategories, rowPositions, currentRowIndex, currentItemIndex, resultsLastNavEventTime, 1)
                                }
                            }
                            true
                        }
                    }
                }
            }
            Key.DirectionLeft -> {
                var handled = false
                when (focusZone.value) {
                    FocusZone.PANEL -> {}
                    FocusZone.SIDEBAR -> {
                        // The sidebar index is kept within 0..maxSidebarIndex by these two guards.
                        // Left and Right at the ends are consumed without moving.
                        if (sidebarFocusIndex.intValue > 0) sidebarFocusIndex.intValue--
                        handled = true
                    }
                    // The handled result comes from moveSearchBarStop. A false return here lets
                    // the key reach other handlers.
                    FocusZone.SEARCH_INPUT -> {
                        // Step to the previous search-bar stop
                        handled = moveSearchBarStop(
                            uiState = uiState,
                            voiceSearch = voiceSearch,
                            isMicFocused = isMicFocused,
                            isClearQueryFocused = isClearQueryFocused,
                            forward = false,
                        )
                    }
                    FocusZone.FILTERS -> {
                        // Chip and recent indices stop at 0. Right stops them at the last chip or
                        // the last recent slot.
                        if (focusedFilterIndex.intValue > 0) {
                            focusedFilterIndex.intValue--
                        }
                        handled = true
                    }
                    FocusZone.RECENT -> {
                        if (focusedRecentIndex.intValue > 0) {
                            focusedRecentIndex.intValue--
                        }
                        handled = true
                    }
                    FocusZone.RESULTS -> {
                        if (hasAiResults) {
                            // AI results: not handled here
                        } else if (hasGridResults) {
                            // Moves only within the current grid row. For example, with 4 columns
                            // index 6 is column 2, so Left moves to 5, while index 4 is column 0
                            // and does not move.
                            val col = gridFocusIndex.intValue % gridColumns
                            if (col > 0) {
                                moveGridFocus(gridSlotCount, gridItems, gridColumns, viewModel, gridFocusIndex, -1)
                            }
                            handled = true
                        } else {
                            // Row mode changes only the item index within the current category and
                            // stamps the navigation time. Row 0 at item 0 consumes Left without
                            // moving.
                            if (currentItemIndex.intValue > 0) {
                                resultsLastNavEventTime.longValue = SystemClock.elapsedRealtime()
                                currentItemIndex.intValue--
                            }
                            handled = true
                        }
                    }
                }
                handled
            }
            Key.DirectionRight -> {
                var handled = false
                when (focusZone.value) {
                    FocusZone.PANEL -> {}
                    FocusZone.SIDEBAR -> {
                        if (sidebarFocusIndex.intValue < maxSidebarIndex) sidebarFocusIndex.intValue++
                        handled = true
                    }
                    FocusZone.SEARCH_INPUT -> {
                        // Step to the next search-bar stop
                        handled = moveSearchBarStop(
                            uiState = uiState,
                            voiceSearch = voiceSearch,
                            isMicFocused = isMicFocused,
                            isClearQueryFocused = isClearQueryFocused,
                            forward = true,
                        )
                    }
                    FocusZone.FILTERS -> {
                        if (focusedFilterIndex.intValue < quickFilters.size - 1) {
                            focusedFilterIndex.intValue++
                        }
                        handled = true
                    }
                    FocusZone.RECENT -> {
                        // The upper bound comes from recentSearchSlotCount over the current recent
                        // list, which can differ from the list's size.
                        if (focusedRecentIndex.intValue < recentSearchSlotCount(recentSearches.value) - 1) {
                            focusedRecentIndex.intValue++
                        }
                        handled = true
                    }
                    FocusZone.RESULTS -> {
                        if (hasAiResults) {
                            // AI results: not handled here
                        } else if (hasGridResults) {
                            // Grid mode: move right within current row
                            val col = gridFocusIndex.intValue % gridColumns
                            // For example, with 4 columns index 7 is column 3, the last column, so
                            // Right is consumed without crossing into the next row.
                            if (col < gridColumns - 1) {
                                moveGridFocus(gridSlotCount, gridItems, gridColumns, viewModel, gridFocusIndex, 1)
                            }
                            handled = true
                        } else {
                            // The row is looked up among non-empty categories only, which is the
                            // same lookup Enter uses. A missing row gives size 1, so 0 < 0 fails
                            // and nothing moves.
                            val cat = activeCategories
                                .filter { it.items.isNotEmpty() }
                                .getOrNull(currentRowIndex.intValue)
                            val rowSize = cat?.items?.size ?: 1
                            if (currentItemIndex.intValue < rowSize - 1) {
                                resultsLastNavEventTime.longValue = SystemClock.elapsedRealtime()
                                currentItemIndex.intValue++
                            }
                            handled = true
                        }
                    }
                }
                handled
            }
            Key.Enter, Key.DirectionCenter -> {
                var handled = false
                when (focusZone.value) {
                    FocusZone.PANEL -> {}
                    FocusZone.SIDEBAR -> {
                        // D-pad center/enter activates sidebar item → navigate to screen
                        if (hasProfile && sidebarFocusIndex.intValue == 0) {
                            onSwitchProfile()
                        } else {
                            when (topBarFocusedItem(sidebarFocusIndex.intValue, hasProfile)) {
                                SidebarItem.HOME -> onNavigateToHome()
                                SidebarItem.SEARCH -> {} // already on search
                                SidebarItem.WATCHLIST -> onNavigateToWatchlist()
                                SidebarItem.TV -> onNavigateToTv()
                                // News and music open through the shared NewsNavigation and
                                // MusicNavigation objects instead of constructor callbacks.
                                SidebarItem.NEWS -> NewsNavigation.open()
                                SidebarItem.MUSIC -> MusicNavigation.open()
                                SidebarItem.SETTINGS -> onNavigateToSettings()
                                null -> {}
                            }
                        }
                        handled = true
                    }
                    FocusZone.SEARCH_INPUT -> {
                        when {
                            // Which search-bar stop is focused decides Enter: the microphone
                            // toggles voice search, and the clear button resets the query.
                            // Anything else starts text editing.
                            isMicFocused.value -> {
                                voiceSearch.toggle()
                            }
                            isClearQueryFocused.value -> {
                                // Clearing drops the focus flag and any pending
                                // enter-results-on-load request, then passes an empty query to the
                                // view model.
                                isClearQueryFocused.value = false
                                enterResultsOnLoad.value = false
                                viewModel.updateQuery("")
                            }
                            else -> {
                                // Text input: enter search editing mode
                                startSearchEditing(
                                    suppressSelectUntilMs = suppressSelectUntilMs,
                                    focusZone = focusZone,
                                    isSearchEditing = isSearchEditing,
                                    searchEditRequestNonce = searchEditRequestNonce,
                                    eventRepeatCount = event.nativeKeyEvent.repeatCount,
                                )
                            }
                        }
                        handled = true
                    }
                    FocusZone.RECENT -> {
                        activateRecentSlot(
                            viewModel = viewModel,
                            searchFocusRequester = searchFocusRequester,
                            isTouchDevice = isTouchDevice,
                            recentSearches = recentSearches,
                            focusedRecentIndex = focusedRecentIndex,
                            focusZone = focusZone,
                            enterResultsOnLoad = enterResultsOnLoad,
                        )
                        handled = true
                    }
                    FocusZone.FILTERS -> {
                        // For the CLEAR chip, the focused index is moved using focusAfterClearChip
                        // before the chip's onActivate runs. If the index is out of range,
                        // selectedFilter is null and only the focus request happens.
                        val selectedFilter = quickFilters.getOrNull(focusedFilterIndex.intValue)
                        if (selectedFilter?.id == DiscoverFilterId.CLEAR) {
                            focusedFilterIndex.intValue = focusAfterClearChip(focusedFilterIndex.intValue)
                        }
                        selectedFilter?.onActivate?.invoke()
                        // Keep focus on the filters row after the selection commits.
                        try { filtersFocusRequester.requestFocus() } catch (_: Exception) {}
                        handled = true
                    }
                    FocusZone.RESULTS -> {
                            if (hasAiResults) {
                                // AI results: not handled here
                            } else if (hasGridResults) {
                                // The slot at index gridItems.size is the one just past the last
                                // item. For example, with 10 items, index 10 retries the grid only
                                // when loading failed or the scan is paused. Any other index opens
                                // details for the item there, and an out-of-range index does
                                // nothing.
                                if ((uiState.gridLoadFailed || uiState.gridScanPaused) && gridFocusIndex.intValue == gridItems.size) {
                                    viewModel.retryDiscoverGrid()
                                } else {
                                    gridItems.getOrNull(gridFocusIndex.intValue)?.let { item ->
                                        onNavigateToDetails(item.mediaType, item.id)
                                    }
                                }
                                handled = true
                            } else {
                                // Row mode opens the focused item through openSearchResult rather
                                // than onNavigateToDetails, using the same non-empty-category
                                // lookup as Right.
                                val cat = activeCategories
                                    .filter { it.items.isNotEmpty() }
                                    .getOrNull(currentRowIndex.intValue)
                                val item = cat?.items?.getOrNull(currentItemIndex.intValue)
                                item?.let { openSearchResult(it) }
                                handled = true
                            }
                    }
                }
                handled
            }
            // Back climbs one level at a time: results to the chips or the search field, the chips
            // and recent searches to the search field, the search field to the sidebar. Only from
            // the sidebar does it call onBack and leave the screen.
            Key.Back, Key.Escape -> {
                when (focusZone.value) {
                    FocusZone.PANEL -> false // panel handles Back/Escape before this point
                    FocusZone.RESULTS -> {
                        // Results → filters row above (if it has any chips), else back to the
                        // search bar.
                        if (showFilters && quickFilters.isNotEmpty()) {
                            // Uses the same chip-index choice as Up from results: keep a valid
                            // remembered index, else the first set chip, else 0.
                            focusZone.value = FocusZone.FILTERS
                            val preferredIdx = quickFilters.indexOfFirst { it.isSet }.takeIf { it >= 0 } ?: 0
                            focusedFilterIndex.intValue = if (focusedFilterIndex.intValue in quickFilters.indices) {
                                focusedFilterIndex.intValue
                            } else {
                                preferredIdx
                            }
                            try { filtersFocusRequester.requestFocus() } catch (_: Exception) {}
                        } else {
                            focusZone.value = FocusZone.SEARCH_INPUT
                            searchFocusRequester.requestFocus()
                        }
                        true
                    }
                    FocusZone.FILTERS, FocusZone.RECENT -> {
                        // Drop to search bar.
                        focusZone.value = FocusZone.SEARCH_INPUT
                        searchFocusRequester.requestFocus()
                        true
                    }
                    FocusZone.SEARCH_INPUT -> {
                        // Leaving the search field with Back also clears the editing flag and
                        // hides the soft keyboard, the same as Up does.
                        isSearchEditing.value = false
                        keyboardController?.hide()
                        focusZone.value = FocusZone.SIDEBAR
                        true
                    }
                    FocusZone.SIDEBAR -> {
                        onBack()
                        true
                    }
                }
            }
            else -> false
        }.also { if (it) consumedDpadKey.value = event.key }
    }
}
