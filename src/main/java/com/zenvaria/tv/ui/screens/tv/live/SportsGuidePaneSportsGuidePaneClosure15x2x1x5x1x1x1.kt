/*
 * Handles a Down key press for the element it is attached to. Every field is captured state that
 * it passes unchanged to the last fallback, so the fallback acts on the same maps, scroll states
 * and navigation state the rest of the pane uses.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class SportsGuidePaneSportsGuidePaneClosure15x2x1x5x1x1x1(
    private val rowScope: RowScope,
    private val dayChipsFocus: FocusRequester,
    private val firstFocus: FocusRequester,
    private val rows: List<SportsGuideRow>,
    private val keysByRow: Map<String, List<String>>,
    private val cardFocus: MutableMap<Pair<String, String>, FocusRequester>,
    private val scope: CoroutineScope,
    private val navigationJob: MutableState<Job?>,
    private val navigationTarget: MutableState<Pair<String, String>?>,
    private val listState: LazyListState,
    private val rowStates: MutableMap<String, LazyListState>,
    private val listOffset: IntArray,
    private val touchUi: Boolean
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Key-up events and all other keys return false, so they stay available to other handlers.
        // A Down key-down is consumed in every case once it gets past this check.
        if (event.key != Key.DirectionDown || event.type != KeyEventType.KeyDown) return false

        // Try the day chips first, then the first card, and only then move explicitly.
        dayChipsFocus.runCatching { requestFocus() }
            .onFailure {
                // A failure here means requestFocus threw. runCatching stops that exception from
                // leaving the key handler and passes control to the next fallback instead.
                firstFocus.runCatching { requestFocus() }
                    .onFailure {
                        // Row 0, column 0 is the first card of the first row. This call runs only
                        // when neither requester could take focus.
                        moveTo(
                            rows = rows,
                            keysByRow = keysByRow,
                            cardFocus = cardFocus,
                            scope = scope,
                            navigationJob = navigationJob,
                            navigationTarget = navigationTarget,
                            listState = listState,
                            rowStates = rowStates,
                            listOffset = listOffset,
                            touchUi = touchUi,
                            toRow = 0,
                            toColumn = 0
                        )
                    }
            }
        // Returns true even when every focus attempt failed, so a Down press that reaches this
        // point is never passed on.
        return true
    }
}
