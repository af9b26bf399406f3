/*
 * Turns D-pad moves on the search screen into writes to Compose state that the screen owns: which
 * zone holds focus and the focused index inside each zone. These functions keep no state of their
 * own. They read lists the screen has already derived (chips, result rows, grid slots, recent
 * searches, panel shapes) and write the holders passed in. Panel and dropdown moves are pure and
 * return the new position. Some calls only set a value that a screen effect then acts on, such as
 * the edit nonce or the enter-results-on-load flag.
 */
package com.zenvaria.tv.ui.screens.search

import android.os.SystemClock
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem

/** The parts of the search screen the D-pad moves between, top to bottom; the panel opens over the filters. */
enum class FocusZone { SIDEBAR, SEARCH_INPUT, RECENT, FILTERS, RESULTS, PANEL }

/** The slots of the recent-searches row: each query, then the clear entry. */
internal fun recentSearchSlots(recentSearches: List<String>): List<RecentSearchSlot> =
    if (recentSearches.isEmpty()) emptyList()
    else recentSearches.map { RecentSearchSlot.Query(it) } + RecentSearchSlot.Clear

/**
 * Three queries give four slots, with Clear last; no queries give zero, since there is no Clear
 * slot either.
 */
internal fun recentSearchSlotCount(recentSearches: List<String>): Int = recentSearchSlots(recentSearches).size

/** Up/Down in an open dropdown list of [count] entries, stopping at both ends. */
internal fun moveDropdownFocus(current: Int, count: Int, direction: Int): Int =
    if (count <= 0) 0 else (current + direction).coerceIn(0, count - 1)

/**
 * Moves the panel focus one cell over the sections' grids. Left and Right stay in the line; Down
 * from a section's last line goes to the next section's first line, Up from its first line to the
 * previous section's last line, keeping the column where that line has it. Up from the first
 * section leaves the panel.
 */
internal fun movePanelFocus(focus: PanelFocus, shapes: List<PanelSectionShape>, colDelta: Int, rowDelta: Int): PanelFocus {
    // A section index outside shapes, LEFT included, can only leave the panel upward; any other
    // move keeps it.
    val shape = shapes.getOrNull(focus.section) ?: return if (rowDelta < 0) PanelFocus.LEFT else focus
    val cols = shape.safeColumns
    val col = focus.entry % cols
    if (colDelta != 0) {
        val target = focus.entry + colDelta
        val targetCol = col + colDelta
        // Left and Right must stay inside both the line and the section. With 4 columns and 10
        // entries, Right from entry 7 (column 3) stays put, and Right from entry 9 would reach 10,
        // so it stays too.
        return if (targetCol in 0 until cols && target in 0 until shape.count) focus.copy(entry = target) else focus
    }
    if (rowDelta > 0) {
        val below = focus.entry + cols
        if (below < shape.count) return focus.copy(entry = below)
        // A partial last line below: its last entry.
        if (focus.entry < shape.lastRowStart) return focus.copy(entry = shape.count - 1)
        var next = focus.section + 1
        // Sections with no entries are skipped; if no later section has any, focus stays where it
        // is.
        while (next < shapes.size && shapes[next].count <= 0) next++
        val nextShape = shapes.getOrNull(next) ?: return focus
        // The column carries over, capped at the next section's last entry: column 3 going into a
        // 2-entry section lands on entry 1.
        return PanelFocus(next, col.coerceAtMost(nextShape.count - 1))
    }
    if (rowDelta < 0) {
        if (focus.entry >= cols) return focus.copy(entry = focus.entry - cols)
        var previous = focus.section - 1
        while (previous >= 0 && shapes[previous].count <= 0) previous--
        val prevShape = shapes.getOrNull(previous) ?: return PanelFocus.LEFT
        // Lands on the same column of the previous section's last line. With lastRowStart 8 and
        // count 10, column 1 gives entry 9, and column 3 gives 11, capped to 9.
        return PanelFocus(previous, (prevShape.lastRowStart + col).coerceAtMost(prevShape.count - 1))
    }
    return focus
}

/** Focuses the recent-searches row. */
internal fun focusRecent(recentFocusRequester: FocusRequester, focusZone: MutableState<FocusZone>): Boolean {
    focusZone.value = FocusZone.RECENT
    // The zone is set even when the request fails. requestFocus throws when the requester is not
    // attached to a shown node, and this function then returns false.
    return try { recentFocusRequester.requestFocus(); true } catch (_: Exception) { false }
}

/** Focuses the filter chips, on the focused chip while it exists, else on the first chip that is set, else the first. */
internal fun focusFilters(
    quickFilters: List<DiscoverChip>,
    filtersFocusRequester: FocusRequester,
    focusZone: MutableState<FocusZone>,
    focusedFilterIndex: MutableIntState,
) {
    focusZone.value = FocusZone.FILTERS
    // The chip index is kept while it is still in range. After the chips change it falls back;
    // with no chips at all it becomes 0.
    if (focusedFilterIndex.intValue !in quickFilters.indices) {
        focusedFilterIndex.intValue = quickFilters.indexOfFirst { it.isSet }.takeIf { it >= 0 } ?: 0
    }
    // A request that throws is ignored; the zone alone decides whether a chip is painted focused.
    try { filtersFocusRequester.requestFocus() } catch (_: Exception) {}
}

/** The chip focused after Clear: the one before it, which stays when the set chips go. */
internal fun focusAfterClearChip(clearIndex: Int): Int = (clearIndex - 1).coerceAtLeast(0)

/**
 * Moves the results grid focus by [delta] over [gridSlotCount] slots (the items, and a retry tile
 * after them when the grid stopped). Down from a line above a partial last line lands on the last
 * slot; beyond the ends focus stays.
 */
internal fun moveGridFocus(
    gridSlotCount: Int,
    gridItems: List<MediaItem>,
    gridColumns: Int,
    viewModel: SearchViewModel,
    gridFocusIndex: MutableIntState,
    delta: Int,
) {
    if (gridSlotCount <= 0) return
    val current = gridFocusIndex.intValue
    val target = current + delta
    gridFocusIndex.intValue = when {
        // With 6 columns and 10 slots, Down (+6) from slot 2 lands on slot 8.
        target in 0 until gridSlotCount -> target
        delta >= gridColumns && current / gridColumns < (gridSlotCount - 1) / gridColumns -> gridSlotCount - 1
        else -> current.coerceIn(0, gridSlotCount - 1)
    }
}

/**
 * Moves between the non-empty result rows by [delta]; the new row's item is the one it was left
 * at ([rowPositions], by row id), within its size.
 */
internal fun moveResultRow(
    activeCategories: List<Category>,
    rowPositions: Map<String, Int>,
    currentRowIndex: MutableIntState,
    currentItemIndex: MutableIntState,
    resultsLastNavEventTime: MutableLongState,
    delta: Int,
) {
    // Row indices count only non-empty rows, the same filter the screen uses for filledRows.
    val rows = activeCategories.filter { it.items.isNotEmpty() }
    val target = currentRowIndex.intValue + delta
    // Past the first or last row nothing changes, so the navigation time is stamped only on a real
    // move.
    val row = rows.getOrNull(target) ?: return
    resultsLastNavEventTime.longValue = SystemClock.elapsedRealtime()
    currentRowIndex.intValue = target
    // The row is non-empty, so the range is valid; a row not visited yet starts at 0.
    currentItemIndex.intValue = (rowPositions[row.id] ?: 0).coerceIn(0, row.items.size - 1)
}

/**
 * Steps along the search bar's stops: the text field, the clear button (with a query) and the mic
 * (with a recognizer). True when the stop changed.
 */
internal fun moveSearchBarStop(
    uiState: SearchUiState,
    voiceSearch: VoiceSearch,
    isMicFocused: MutableState<Boolean>,
    isClearQueryFocused: MutableState<Boolean>,
    forward: Boolean,
): Boolean {
    val stops = buildList {
        add(SearchBarStop.TEXT)
        if (uiState.query.isNotEmpty()) add(SearchBarStop.CLEAR)
        if (voiceSearch.isAvailable) add(SearchBarStop.MIC)
    }
    val current = when {
        // A flag whose stop is gone, such as Clear after the query was emptied, counts as the text
        // field.
        isMicFocused.value && SearchBarStop.MIC in stops -> SearchBarStop.MIC
        isClearQueryFocused.value && SearchBarStop.CLEAR in stops -> SearchBarStop.CLEAR
        else -> SearchBarStop.TEXT
    }
    // With a query and a mic, forward from Clear gives Mic. Forward from Mic, or back from the
    // text field, falls off the list: this returns false and leaves the flags as they were.
    val next = stops.getOrNull(stops.indexOf(current) + if (forward) 1 else -1) ?: return false
    isMicFocused.value = next == SearchBarStop.MIC
    isClearQueryFocused.value = next == SearchBarStop.CLEAR
    return true
}

private enum class SearchBarStop { TEXT, CLEAR, MIC }

/**
 * OK on the search field starts editing (the screen then focuses the field and shows the keyboard),
 * unless it is a key repeat or comes within the suppression window after editing ended.
 */
internal fun startSearchEditing(
    suppressSelectUntilMs: MutableLongState,
    focusZone: MutableState<FocusZone>,
    isSearchEditing: MutableState<Boolean>,
    searchEditRequestNonce: MutableIntState,
    eventRepeatCount: Int,
) {
    // startsSearchEditing decides from the uptime clock, the suppression deadline and the key
    // repeat count.
    if (!startsSearchEditing(SystemClock.uptimeMillis(), suppressSelectUntilMs.longValue, eventRepeatCount)) return
    focusZone.value = FocusZone.SEARCH_INPUT
    isSearchEditing.value = true
    // The changed nonce reruns the screen's effect, even when editing was already on.
    searchEditRequestNonce.intValue++
}

/** OK on a recent-search slot: a query is searched again (focus enters its results once they load); Clear empties the row. */
internal fun activateRecentSlot(
    viewModel: SearchViewModel,
    searchFocusRequester: FocusRequester,
    isTouchDevice: Boolean,
    recentSearches: State<List<String>>,
    focusedRecentIndex: MutableIntState,
    focusZone: MutableState<FocusZone>,
    enterResultsOnLoad: MutableState<Boolean>,
) {
    // An index past the slots does nothing.
    when (val slot = recentSearchSlots(recentSearches.value).getOrNull(focusedRecentIndex.intValue) ?: return) {
        is RecentSearchSlot.Query -> {
            viewModel.updateQuery(slot.query)
            // Only non-touch devices are moved into the results when they load, through the
            // screen's canEnterResults effect.
            enterResultsOnLoad.value = !isTouchDevice
        }
        RecentSearchSlot.Clear -> viewModel.clearRecentSearches()
    }
    // The index restarts at 0, and both the zone and real focus go back to the search field.
    focusedRecentIndex.intValue = 0
    focusZone.value = FocusZone.SEARCH_INPUT
    try { searchFocusRequester.requestFocus() } catch (_: Exception) {}
}
