/*
 * Draws one event card in a horizontal row of the sports guide, as a composable function object
 * called with a LazyItemScope and an item index. invoke looks up the event and picks a focus
 * requester, then ties that requester to the row and event key through a disposable effect. It
 * scales the card from press and focus state. Focus changes, key events and clicks go to separate
 * closure objects, which get the shared mutable holders (preview event, active row, navigation
 * target and job, selection, details flag, return focus). Under the art, a caption row shows an
 * optional live dot, a label chosen by event kind and row, and a source count.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import java.time.LocalDate
import java.text.DateFormat
import java.util.HashSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Holds every value a card needs as private fields. invoke reads items and eventKeys with the same
 * index, so eventKeys must have an entry for each position in items.
 */
class SportsGuidePaneSportsGuidePaneInvokeInlinedItemsIndexedClosure15x2x1x5x5x15x1x1x4x2x1x1x3(
    private val items: List<SportsGuideEvent>,
    private val rowIndex: Int,
    private val firstFocus: FocusRequester,
    private val row: SportsGuideRow,
    private val eventKeys: List<String>,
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
    private val navigationTarget: MutableState<SportsGuideNavigationTarget?>,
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
    private val timeFormat: DateFormat
) : @Composable (LazyItemScope, Int) -> Unit {

    // Called once for each visible item. Each remember below belongs to that item's slot, so the
    // state stays with the card across recompositions.
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index comes from the lazy list. A value outside items throws here.
        val event = items[index]
        // The remembered requester keeps its identity across recompositions, so the effect and
        // modifiers keyed on it are not rebuilt each time.
        val localFocus = remember { FocusRequester() }
        // The first card of the first row shares the pane's entry focus requester.
        val focusRequester = if (index == 0 && rowIndex == 0) firstFocus else localFocus

        // The effect is keyed on row id, event key and requester. If any of them changes, the old
        // effect is disposed and a new one starts. Its body is a remembered closure built from the
        // row, keys, index, the shared cardFocus map and the chosen requester.
        DisposableEffect(
            row.id,
            eventKeys[index],
            focusRequester,
            remember(row, eventKeys, index, focusRequester) {
                SportsGuidePaneSportsGuidePaneClosure15x2x1x5x5x15x1x1x4x2x1x1x3x1x1(
                    row, eventKeys, index, cardFocus, focusRequester
                )
            }
        )

        // Local focus flag. It is passed into the focus-change closure below, and scale, zIndex,
        // the art and the caption read it.
        val focused = remember { mutableStateOf(false) }
        val interactionSource = remember { MutableInteractionSource() }
        val pressed = interactionSource.collectIsPressedAsState()
        // Pressed wins over focus. A focused and pressed card targets 0.96, a focused card in
        // non-touch mode targets 1.07, and anything else targets 1.0. In touch mode focus never
        // enlarges the card.
        val scale: State<Float> = animateFloatAsState(
            targetValue = if (pressed.value) 0.96f else if (focused.value && !touch) 1.07f else 1.0f,
            animationSpec = spring(dampingRatio = 0.82f, stiffness = 520f),
            label = "sportsCardFocusScale"
        )

        // A focused card gets zIndex 1, so its 1.07 scale draws over its neighbours instead of
        // under them.
        Column(
            modifier = Modifier
                .width(cardWidth)
                .testTag("sports-event-card")
                .zIndex(if (focused.value) 1f else 0f)
                .graphicsLayer(
                    remember(scale) {
                        // The layer block is rebuilt only when the scale State object changes, not
                        // on every animation frame.
                        SportsGuidePaneSportsGuidePaneClosure15x2x1x5x5x15x1x1x4x2x1x1x3x2x1(scale)
                    }
                )
                .focusRequester(focusRequester)
                .onFocusChanged(
                    remember(
                        event, lastCard, rowIndex, index, row, focusSignal, onContentFocused, focusedOrder
                    ) {
                        // The remember keys are the plain inputs. The holders focused,
                        // previewEvent, activeRowId and handledFocusSignal are handed to the
                        // closure as well, and the closure receives focusSignal together with
                        // handledFocusSignal.
                        SportsGuidePaneSportsGuidePaneClosure15x2x1x5x5x15x1x1x4x2x1x1x3x3x1(
                            event, lastCard, rowIndex, index, row, focusSignal, onContentFocused,
                            focusedOrder, focused, previewEvent, activeRowId, handledFocusSignal
                        )
                    }
                )
                .onPreviewKeyEvent(
                    remember(
                        isRtl, rowIndex, rows, keysByRow, scope, listState, listOffset, touchUi,
                        index, railLayout, onOpenCategories, itemScope, sidebarOpen
                    ) {
                        // The key closure receives the requesters for the hero, jump, rail, day
                        // chip and category areas. It also gets the row list, per-row list states,
                        // keysByRow, cardFocus, and the shared navigation target and job. This
                        // lets one card's handler reach other rows and areas.
                        SportsGuidePaneSportsGuidePaneClosure15x2x1x5x5x15x1x1x4x2x1x1x3x4x1(
                            isRtl, rowIndex, index, railLayout, itemScope, sidebarOpen,
                            navigationTarget, rows, rowStates, keysByRow, cardFocus, scope,
                            navigationJob, listState, listOffset, touchUi, heroFocus, jumpFocus,
                            railFocus, onOpenCategories, dayChipsFocus, categoriesFocus
                        )
                    }
                )
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = remember(event, focusRequester) {
                        // The click closure is rebuilt when the event or requester changes. It
                        // gets the navigation job and target, returnFocus, showDetails and
                        // selected holders.
                        SportsGuidePaneSportsGuidePaneClosure15x2x1x5x5x15x1x1x4x2x1x1x3x5x1(
                            event, focusRequester, navigationJob, navigationTarget,
                            returnFocus, showDetails, selected
                        )
                    }
                )
                .padding(2.dp)
        ) {
            // The reminded flag is whether event.id is in remindedIds. The time-label closure is
            // remembered on the same label and time inputs that eventTime uses below. The last
            // argument is 52% of the card width, for example 104dp for a 200dp card.
            SportsCardArt(
                event,
                now,
                focused.value,
                cardArtSize,
                remindedIds.contains(event.id),
                remember(
                    labelFinished, now, labelLive, labelScheduledNow, today, labelToday, labelTomorrow, timeFormat
                ) {
                    SportsGuidePaneSportsGuidePaneClosure15x2x1x5x5x15x1x1x4x2x1x1x3x6x1x1(
                        labelFinished, now, labelLive, labelScheduledNow, today,
                        labelToday, labelTomorrow, timeFormat
                    )
                },
                labelLive,
                labelScheduledNow,
                cardWidth * 0.52f
            )

            // Caption line under the art, inset 2dp on each side and 6dp from the art.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 2.dp, top = 6.dp, end = 2.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A matchup needs a team pair from matchupTeams, and the event must be neither
                // channel-only nor a network. Only id, title and teamArtwork are remember keys.
                val isMatchup = remember(event.id, event.title, event.teamArtwork) {
                    event.matchupTeams() != null && !event.channelOnly && !event.isNetwork()
                }
                // Matchups get a 6dp dot. It is red while isOnAir(now) is true and muted
                // otherwise.
                if (isMatchup) {
                    Box(
                        modifier = Modifier
                            .padding(end = 6.dp)
                            .size(6.dp)
                            .clip(CircleShape)
                            .background(if (event.isOnAir(now)) LiveColors.liveRed else LiveColors.fgMute)
                    )
                }

                // In rows whose id starts with competition-, a matchup shows its time text; in
                // other rows it shows heroCompetition. Any non-matchup shows displayTitle,
                // whatever the row.
                val competitionRow = row.id.startsWith("competition-")
                val label = if (isMatchup) {
                    if (competitionRow) {
                        eventTime(
                            labelFinished, now, labelLive, labelScheduledNow, today,
                            labelToday, labelTomorrow, timeFormat, event
                        )
                    } else {
                        heroCompetition(event)
                    }
                } else {
                    event.displayTitle()
                }

                // weight(1f) lets the label take the leftover width, so the source icon and count
                // stay at the end. Long labels end in an ellipsis on a single line.
                Text(
                    text = label,
                    modifier = Modifier.weight(1f),
                    color = if (isMatchup) LiveColors.fgDim else LiveColors.fg,
                    fontSize = if (touch) 13.sp else 12.sp,
                    fontWeight = if (isMatchup) FontWeight.Medium else FontWeight.SemiBold,
                    lineHeight = 16.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )

                // Distinct channels plus distinct addon installations that can play this event.
                val sourceCount = remember(event, now) {
                    // On-air events count only availableChannels(now), and other events count all
                    // their channels. possibleChannels is appended in both cases before
                    // deduplication.
                    val channels = (if (event.isOnAir(now)) event.availableChannels(now) else event.channels) +
                        event.possibleChannels
                    // Example: channels A, B, A plus possible B give 2 distinct ids, and addon
                    // sources from installations X, X, Y give 2. The total is 4.
                    channels.distinctBy { it.id }.size + event.addonSources.distinctBy { it.installation }.size
                }
                // The icon and number appear only for two or more sources. With 0 or 1 the caption
                // is just the dot and label.
                if (sourceCount > 1) {
                    Icon(
                        imageVector = Icons.Default.Tv,
                        contentDescription = null,
                        modifier = Modifier
                            .padding(start = 6.dp)
                            .size(12.dp),
                        tint = LiveColors.fgMute
                    )
                    // Shows the total from sourceCount, in the same muted colour as the icon.
                    Text(
                        text = sourceCount.toString(),
                        modifier = Modifier.padding(start = 3.dp),
                        color = LiveColors.fgMute,
                        fontSize = 11.sp,
                        lineHeight = 14.sp
                    )
                }
            }
        }
    }
}
