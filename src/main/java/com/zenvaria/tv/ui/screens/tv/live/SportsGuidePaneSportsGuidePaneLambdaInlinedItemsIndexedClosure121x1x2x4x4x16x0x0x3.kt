/*
 * Draws one row of the sports guide as a lazy-list item: a title header, then a horizontal card
 * list with its own scroll state. The row's list state goes, together with rowStates, to an effect
 * object that runs again when the row id or that state changes. Card content comes from a closure
 * that receives the row, its card keys and the shared focus, navigation, preview, reminder and
 * selection state. That content is remembered against most of the plain values it receives, so the
 * card list is rebuilt only when one of those changes.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import java.text.DateFormat
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class SportsGuidePaneSportsGuidePaneLambdaInlinedItemsIndexedClosure121x1x2x4x4x16x0x0x3(
    private val items: List<SportsGuideRow>,
    private val touch: Boolean,
    private val rowStates: MutableMap<String, LazyListState>,
    private val keysByRow: Map<String, List<String>>,
    private val cardRowPadding: SportsCardRowPadding,
    private val cardWidth: Dp,
    private val lastCard: IntArray,
    private val focusSignal: Int,
    private val onContentFocused: () -> Unit,
    private val focusedOrder: Array<Pair<String, List<String>>?>,
    private val isRtl: Boolean,
    private val rows: List<SportsGuideRow>,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val listOffset: IntArray,
    private val touchUi: Boolean,
    private val railLayout: Boolean,
    private val onOpenCategories: () -> Unit,
    private val sidebarOpen: Boolean,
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
    private val firstFocus: FocusRequester,
    private val cardFocus: MutableMap<Pair<String, String>, FocusRequester>,
    private val previewEventState: MutableState<SportsGuideEvent?>,
    private val activeRowIdState: MutableState<String?>,
    private val handledFocusSignalState: MutableIntState,
    private val navigationTargetState: MutableState<SportsGuideNavigationTarget?>,
    private val navigationJobState: MutableState<Job?>,
    private val heroFocus: FocusRequester,
    private val jumpFocus: FocusRequester,
    private val railFocus: FocusRequester,
    private val dayChipsFocus: FocusRequester,
    private val categoriesFocus: FocusRequester,
    private val returnFocusState: MutableState<FocusRequester?>,
    private val showDetailsState: MutableState<Boolean>,
    private val selectedState: MutableState<SportsGuideEvent?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // index must fall within items; row.id keys the effect below and also selects this row's
        // card keys.
        val row = items[index]
        // Each row gets its own scroll state, created in this item's composition rather than read
        // from rowStates.
        val currentRowListState = rememberLazyListState()
        val currentRowId = row.id
        // Rebuilt only when the row or its list state changes; the effect object is given
        // rowStates, the row and that state.
        val rowStateEffect = remember(row, currentRowListState) {
            SportsGuidePaneSportsGuidePaneClosure15x2x1x5x5x15x1x1x4x1x1(rowStates, row, currentRowListState)
        }
        // rowStateEffect is the effect body; it is disposed and started again whenever the row id,
        // the list state or the effect object itself changes.
        DisposableEffect(
            currentRowId,
            currentRowListState,
            rowStateEffect,
        )

        // The header and the card list share one Column, so they animate in and out of the guide
        // as a single lazy item.
        Column(
            modifier = with(itemScope) {
                // Rows fade in over 220 ms and never fade out; a null spec turns that animation
                // off.
                Modifier.animateItem(
                    fadeInSpec = tween(220),
                    placementSpec = if (touch) {
                        // A damping ratio of 0.9 is just under critical, so a moved row settles
                        // with almost no overshoot.
                        spring(
                            dampingRatio = 0.9f,
                            stiffness = 380f,
                            visibilityThreshold = IntOffset.VisibilityThreshold,
                        )
                    } else {
                        // On non-touch layouts, rows jump to their new position with no placement
                        // animation.
                        null
                    },
                    fadeOutSpec = null,
                )
            },
        ) {
            SportsRowTitle(
                row.title,
                row.total,
                touch,
            )

            // getValue throws NoSuchElementException if row.id has no entry, so keysByRow must
            // hold a key list for every row shown.
            val rowKeys = keysByRow.getValue(row.id)
            // The outer padding insets the list itself, while the content padding sits inside the
            // scroll area, so cards can scroll through it. Cards are spaced 12 dp apart.
            LazyRow(
                modifier = Modifier.padding(horizontal = cardRowPadding.outer),
                state = currentRowListState,
                contentPadding = PaddingValues(
                    horizontal = cardRowPadding.horizontal,
                    vertical = cardRowPadding.vertical,
                ),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                content = remember(
                    row, rowKeys, index, touch, cardWidth, lastCard, focusSignal, onContentFocused,
                    focusedOrder, isRtl, rows, keysByRow, scope, listState, listOffset, touchUi,
                    railLayout, onOpenCategories, sidebarOpen, now, cardArtSize, remindedIds,
                    labelFinished, labelLive, labelScheduledNow, today, labelToday, labelTomorrow,
                    timeFormat,
                ) {
                    // The content is rebuilt only when one of the remembered keys changes.
                    // firstFocus, cardFocus, rowStates, the focus requesters and the MutableState
                    // holders are passed in but are not keys, so replacing only one of them keeps
                    // the old content.
                    SportsGuidePaneSportsGuidePaneClosure15x2x1x5x5x15x1x1x4x2x1x1(
                        row,
                        rowKeys,
                        index,
                        firstFocus,
                        touch,
                        cardWidth,
                        lastCard,
                        focusSignal,
                        onContentFocused,
                        focusedOrder,
                        isRtl,
                        rows,
                        keysByRow,
                        scope,
                        listState,
                        listOffset,
                        touchUi,
                        railLayout,
                        onOpenCategories,
                        sidebarOpen,
                        cardFocus,
                        previewEventState,
                        activeRowIdState,
                        handledFocusSignalState,
                        navigationTargetState,
                        rowStates,
                        navigationJobState,
                        heroFocus,
                        jumpFocus,
                        railFocus,
                        dayChipsFocus,
                        categoriesFocus,
                        returnFocusState,
                        showDetailsState,
                        selectedState,
                        now,
                        cardArtSize,
                        remindedIds,
                        labelFinished,
                        labelLive,
                        labelScheduledNow,
                        today,
                        labelToday,
                        labelTomorrow,
                        timeFormat,
                    )
                },
            )
        }
    }
}
