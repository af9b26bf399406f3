/*
 * Reacts to focus changes on one event card: each change passes isFocused to setFocusedFlag, and
 * gaining focus records the card as the preview event, its row and column in lastCard, its row as
 * the active row and focusSignal as handled, then calls onContentFocused. focusedOrder[0] caches
 * the focused row's id with its event ids.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState


class SportsGuidePaneSportsGuidePaneClosure15x2x1x5x5x15x1x1x4x2x1x1x3x3x1(
    private val event: SportsGuideEvent,
    private val lastCard: IntArray,
    private val rowIndex: Int,
    private val index: Int,
    private val row: SportsGuideRow,
    private val focusSignal: Int,
    private val onContentFocused: Function0<Unit>,
    private val focusedOrder: Array<Pair<String, List<String>>?>,
    private val focusedState: MutableState<Boolean>,
    private val previewEventState: MutableState<SportsGuideEvent?>,
    private val activeRowIdState: MutableState<String?>,
    private val handledFocusSignalState: MutableIntState
) : (FocusState) -> Unit {
    override fun invoke(state: FocusState) {
        setFocusedFlag(focusedState, state.isFocused)
        if (state.isFocused) {
            setPreviewEvent(previewEventState, event)
            // lastCard is shared by reference: slot 0 gets the row and slot 1 the column, so the
            // third card of row 1 stores 1 and 2.
            lastCard[0] = rowIndex
            lastCard[1] = index
            // Checked first so an unchanged row id is not written again.
            if (getActiveRowId(activeRowIdState) != row.id) {
                setActiveRowId(activeRowIdState, row.id)
            }
            setHandledFocusSignal(handledFocusSignalState, focusSignal)
            onContentFocused()
            // Moving within one row keeps the cached list; the event ids are mapped again only
            // when focus comes from another row or the slot is still null.
            if ((focusedOrder[0]?.first as String?) != row.id) {
                focusedOrder[0] = Pair(row.id, row.events.map { it.id })
            }
        }
    }
}
