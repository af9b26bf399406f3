/*
 * Adds the cards of one sports guide row to a LazyListScope, one lazy item per event of the row.
 * It captures the row, its event keys and a large set of shared focus, scroll, navigation and
 * label state. When invoked, it builds a key function over eventKeys and a card function that
 * receives all of that state, then registers the items. Item keys come from the key function,
 * content types from a helper over the events, and each item is drawn by the card function.
 * Arrays, maps and MutableState holders are handed on by reference, not copied.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import java.text.DateFormat
import java.time.LocalDate

/**
 * The Boolean flags (touch, touchUi, railLayout, sidebarOpen, isRtl), focusSignal, now, today and
 * the label strings are fixed vals, so a change in any of them needs a new instance. Changes
 * inside lastCard, listOffset, focusedOrder, cardFocus or the MutableState holders reach the card
 * code without one.
 */
internal class SportsGuidePaneSportsGuidePaneClosure15x2x1x5x5x15x1x1x4x2x1x1(
    private val row: SportsGuideRow,
    private val eventKeys: List<String>,
    private val rowIndex: Int,
    private val firstFocus: FocusRequester,
    private val touch: Boolean,
    private val cardWidth: Dp,
    private val lastCard: IntArray,
    private val focusSignal: Int,
    private val onContentFocused: () -> Unit,
    private val focusedOrder: Array<Pair<String, List<String>>?>,
    private val isRtl: Boolean,
    private val rows: List<SportsGuideRow>,
    private val keysByRow: Map<String, List<String>>,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val listOffset: IntArray,
    private val touchUi: Boolean,
    private val railLayout: Boolean,
    private val onOpenCategories: () -> Unit,
    private val sidebarOpen: Boolean,
    private val cardFocus: MutableMap<Pair<String, String>, FocusRequester>,
    private val previewEvent: MutableState<SportsGuideEvent?>,
    private val activeRowId: MutableState<String?>,
    private val handledFocusSignal: MutableIntState,
    private val navigationTarget: MutableState<Pair<String, String>?>,
    private val rowStates: Map<String, LazyListState>,
    private val navigationJob: MutableState<Job?>,
    private val heroFocus: FocusRequester,
    private val jumpFocus: FocusRequester,
    private val railFocus: FocusRequester,
    private val dayChipsFocus: FocusRequester,
    private val categoriesFocus: FocusRequester,
    private val returnFocus: MutableState<FocusRequester?>,
    private val showDetails: MutableState<Boolean>,
    private val selected: MutableState<SportsGuideEvent?>,
    private val now: Long,
    private val cardArtSize: DpSize,
    private val remindedIds: HashSet<String>,
    private val labelFinished: String,
    private val labelLive: String,
    private val labelScheduledNow: String,
    private val today: LocalDate,
    private val labelToday: String,
    private val labelTomorrow: String,
    private val timeFormat: DateFormat,
) : (LazyListScope) -> Unit {
    // The parameter named scope is the LazyListScope and shadows the CoroutineScope field. That is
    // why the card function is built with this.scope, while scope.items below targets the list.
    override fun invoke(scope: LazyListScope) {
        // The events are read once so that the item count, the key helper, the content-type helper
        // and the card all index the same list. An empty row adds no items.
        val events = row.events
        // keyOf is built over eventKeys and is called with an index and an event. The keys it
        // yields must be unique within this LazyList, which rejects duplicate keys.
        val keyOf = SportsGuidePaneSportsGuidePaneClosure15x2x1x5x5x15x1x1x4x2x1x1x1(eventKeys)
        // One card per event of the row, keyed by the event's key.
        val card = SportsGuidePaneSportsGuidePaneInvokeInlinedItemsIndexedClosure15x2x1x5x5x15x1x1x4x2x1x1x3(
            events, rowIndex, firstFocus, row, eventKeys, touch, cardWidth, lastCard, focusSignal,
            onContentFocused, focusedOrder, isRtl, rows, keysByRow, this.scope, listState, listOffset,
            touchUi, railLayout, onOpenCategories, sidebarOpen, cardFocus, previewEvent, activeRowId,
            handledFocusSignal, navigationTarget, rowStates, navigationJob, heroFocus, jumpFocus,
            railFocus, dayChipsFocus, categoriesFocus, returnFocus, showDetails, selected, now,
            cardArtSize, remindedIds, labelFinished, labelLive, labelScheduledNow, today, labelToday,
            labelTomorrow, timeFormat,
        )
        // Arguments are count, key and content type. For a row of three events, indices 0, 1 and 2
        // each get one item. The key lambda casts the raw item back to SportsGuideEvent before
        // calling keyOf, and the item content calls card with the LazyItemScope receiver and the
        // index.
        scope.items(
            events.size,
            SportsGuidePaneSportsGuidePaneInvokeInlinedItemsIndexedClosure15x2x1x5x5x15x1x1x4x2x1x1x1({ index, event -> keyOf(index, event as SportsGuideEvent) }, events),
            SportsGuidePaneSportsGuidePaneInvokeInlinedItemsIndexedClosure15x2x1x5x5x15x1x1x4x2x1x1x2(events),
        ) { index -> card(this, index) }
    }
}
