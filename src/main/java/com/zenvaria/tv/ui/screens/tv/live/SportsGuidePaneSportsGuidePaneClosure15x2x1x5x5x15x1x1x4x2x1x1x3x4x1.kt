/*
 * Handles arrow keys on a guide card. Horizontal keys are mirrored by mirrorHorizontalForRtl when
 * isRtl is set. Movement starts from the pending navigation target when it still resolves,
 * otherwise from rowIndex and index, and runs through moveTo with the shared rows, keys, focus
 * requesters, scroll states and job. At the top or left edge, focus leaves the cards for the hero,
 * rail, day chips or categories, depending on railLayout and sidebarOpen.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import com.zenvaria.tv.ui.focus.mirrorHorizontalForRtl

import kotlinx.coroutines.CoroutineScope

import kotlinx.coroutines.Job

class SportsGuidePaneSportsGuidePaneClosure15x2x1x5x5x15x1x1x4x2x1x1x3x4x1(
    private val isRtl: Boolean,
    private val rowIndex: Int,
    private val index: Int,
    private val railLayout: Boolean,
    private val itemsIndexedScope: LazyItemScope,
    private val sidebarOpen: Boolean,
    private val navigationTargetState: MutableState<Pair<String, String>?>,
    private val rows: List<SportsGuideRow>,
    private val rowStates: Map<String, LazyListState>,
    private val keysByRow: Map<String, List<String>>,
    private val cardFocus: Map<Pair<String, String>, FocusRequester>,
    private val scope: CoroutineScope,
    private val navigationJobState: MutableState<Job?>,
    private val listState: LazyListState,
    private val listOffset: IntArray,
    private val touchUi: Boolean,
    private val heroFocus: FocusRequester,
    private val jumpFocus: FocusRequester,
    private val railFocus: FocusRequester,
    private val onOpenCategories: Function0<Unit>,
    private val dayChipsFocus: FocusRequester,
    private val categoriesFocus: FocusRequester
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val key = mirrorHorizontalForRtl(event.key, isRtl)
        if (key !in listOf(
                Key.DirectionUp,
                Key.DirectionDown,
                Key.DirectionLeft,
                Key.DirectionRight
            )
        ) {
            // Non-arrow keys return false so other handlers still receive them.
            return false
        }
        // Only key down moves focus; key up of an arrow skips to the end and is still consumed.
        if (event.type == KeyEventType.KeyDown) {
            // A pending navigation target wins over this card's own position. This way, repeated
            // presses continue from where the last move was headed, even before focus lands there.
            // The target names its row by id and its card by key; their places give the row and column.
            val target = getNavigationTarget(navigationTargetState)
            // A row id no longer in rows makes indexOfFirst return -1, and takeIf then falls back
            // to rowIndex.
            val row = target?.let { t -> rows.indexOfFirst { it.id == t.first } }?.takeIf { it >= 0 } ?: rowIndex
            // Same fallback for the column: a row missing from keysByRow or a key not in it yields
            // index, while a target key at position 4 gives column 4.
            val column = target?.let { t -> keysByRow[t.first]?.indexOf(t.second) }?.takeIf { it >= 0 } ?: index
            when (key) {
                // The column for the row above comes from alignedColumn, which gets both row
                // indices, the current column and rowStates, instead of reusing the column as is.
                Key.DirectionUp -> if (row > 0) {
                    val previous = row - 1
                    moveTo(
                        rows, keysByRow, cardFocus, scope, navigationJobState, navigationTargetState,
                        listState, rowStates, listOffset, touchUi,
                        toRow = previous,
                        toColumn = alignedColumn(rows, rowStates, row, column, previous)
                    )
                } else if (railLayout) {
                    // On the first row of a rail layout, focusAboveRows receives the hero, jump
                    // and rail requesters.
                    focusAboveRows(
                        navigationJobState,
                        navigationTargetState,
                        heroFocus,
                        jumpFocus,
                        railFocus,
                        onOpenCategories
                    )
                } else {
                    // The running job is cancelled and the target cleared before focus moves, so a
                    // pending move does not continue after focus leaves the cards.
                    navigationJobState.value?.cancel()
                    setNavigationTarget(navigationTargetState, null)
                    // requestFocus throws when the requester is not attached; runCatching turns
                    // that into the fallback below.
                    runCatching { dayChipsFocus.requestFocus() }.onFailure {
                        // With the sidebar open, leaveCards is called; otherwise the categories
                        // requester is tried, and a second failure is dropped.
                        if (sidebarOpen) {
                            leaveCards(
                                onOpenCategories,
                                navigationJobState,
                                navigationTargetState
                            )
                        } else {
                            runCatching { categoriesFocus.requestFocus() }
                        }
                    }
                }
                // toRow is passed without a bound, so on the last of 5 rows (row 4) moveTo
                // receives 5.
                Key.DirectionDown -> moveTo(
                    rows,
                    keysByRow,
                    cardFocus,
                    scope,
                    navigationJobState,
                    navigationTargetState,
                    listState,
                    rowStates,
                    listOffset,
                    touchUi,
                    toRow = row + 1,
                    toColumn = alignedColumn(rows, rowStates, row, column, row + 1)
                )
                // At column 0, Left exits the cards: to the rail in a rail layout, otherwise
                // through leaveCards.
                Key.DirectionLeft -> if (column == 0) {
                    if (railLayout) {
                        focusRail(navigationJobState, navigationTargetState, railFocus, onOpenCategories)
                    } else {
                        leaveCards(onOpenCategories, navigationJobState, navigationTargetState)
                    }
                } else {
                    moveTo(
                        rows,
                        keysByRow,
                        cardFocus,
                        scope,
                        navigationJobState,
                        navigationTargetState,
                        listState,
                        rowStates,
                        listOffset,
                        touchUi,
                        toRow = row,
                        toColumn = column - 1
                    )
                }
                // As with Down, column + 1 is passed without checking it against the row's length.
                Key.DirectionRight -> moveTo(
                    rows,
                    keysByRow,
                    cardFocus,
                    scope,
                    navigationJobState,
                    navigationTargetState,
                    listState,
                    rowStates,
                    listOffset,
                    touchUi,
                    toRow = row,
                    toColumn = column + 1
                )
            }
        }
        // Consuming every arrow, even one that moved nothing, keeps the default focus search from
        // also acting on it.
        return true
    }
}
