package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.SportsBaseball
import androidx.compose.material.icons.filled.SportsBasketball
import androidx.compose.material.icons.filled.SportsCricket
import androidx.compose.material.icons.filled.SportsFootball
import androidx.compose.material.icons.filled.SportsGolf
import androidx.compose.material.icons.filled.SportsHandball
import androidx.compose.material.icons.filled.SportsHockey
import androidx.compose.material.icons.filled.SportsMma
import androidx.compose.material.icons.filled.SportsMotorsports
import androidx.compose.material.icons.filled.SportsRugby
import androidx.compose.material.icons.filled.SportsSoccer
import androidx.compose.material.icons.filled.SportsTennis
import androidx.compose.material.icons.filled.SportsVolleyball
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.text.DateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import com.zenvaria.tv.data.model.SportsAddonEvent
import com.zenvaria.tv.data.repository.SportsAddonStream

/** Where an event card stands against the clock: on air, starting within three hours, later, or over. */
enum class SportsCardStatus { Live, Soon, Later, Finished }

/** Closes the event detail sheet by clearing the selected event. */
internal fun dismiss(selected: MutableState<SportsGuideEvent?>) {
    selected.value = null
}

/**
 * Applies a sport filter: forgets the focused row order and the last card, goes back to today and
 * asks the list to scroll to its top.
 */
internal fun <T> pickFilter(
    focusedOrder: Array<T?>,
    lastCard: IntArray,
    sportsFilter: MutableState<String?>,
    scrollTopPending: MutableState<Boolean>,
    dayOffset: MutableState<Int>,
    filter: String?,
) {
    focusedOrder[0] = null
    lastCard[0] = 0
    lastCard[1] = 0
    sportsFilter.value = filter
    dayOffset.value = 0
    scrollTopPending.value = true
}

/** Stops a pending card move and forgets its target. */
private fun <T> stopNavigation(navigationJob: MutableState<Job?>, navigationTarget: MutableState<T?>) {
    navigationJob.value?.cancel()
    navigationJob.value = null
    navigationTarget.value = null
}

/** The card a pending move is headed for, as (row id, event key), or null when none is. */
internal fun getNavigationTarget(navigationTarget: MutableState<Pair<String, String>?>): Pair<String, String>? =
    navigationTarget.value

internal fun setNavigationTarget(navigationTarget: MutableState<Pair<String, String>?>, target: Pair<String, String>?) {
    navigationTarget.value = target
}

/**
 * Up from the first row in the rail layout: focus goes to the hero, else the sport jump chips, else
 * the rail; when none of them can take it, the categories open.
 */
internal fun <T> focusAboveRows(
    navigationJob: MutableState<Job?>,
    navigationTarget: MutableState<T?>,
    heroFocus: FocusRequester,
    jumpFocus: FocusRequester,
    railFocus: FocusRequester,
    onOpenCategories: () -> Unit,
) {
    stopNavigation(navigationJob, navigationTarget)
    runCatching { heroFocus.requestFocus() }
        .recoverCatching { jumpFocus.requestFocus() }
        .recoverCatching { railFocus.requestFocus() }
        .onFailure { onOpenCategories() }
}

/** Opens the details sheet of [event], remembering [from] so focus returns to that card afterwards. */
internal fun <T> openSheet(
    navigationJob: MutableState<Job?>,
    navigationTarget: MutableState<T?>,
    returnFocus: MutableState<FocusRequester?>,
    showDetails: MutableState<Boolean>,
    selected: MutableState<SportsGuideEvent?>,
    event: SportsGuideEvent,
    from: FocusRequester,
) {
    stopNavigation(navigationJob, navigationTarget)
    returnFocus.value = from
    selected.value = event
    showDetails.value = true
}

/** Moves focus to the sports rail; when the rail can't take it, the categories open instead. */
internal fun <T> focusRail(
    navigationJob: MutableState<Job?>,
    navigationTarget: MutableState<T?>,
    railFocus: FocusRequester,
    onOpenCategories: () -> Unit,
) {
    stopNavigation(navigationJob, navigationTarget)
    runCatching { railFocus.requestFocus() }.onFailure { onOpenCategories() }
}

/** Leaves the event cards for the live TV categories. */
internal fun <T> leaveCards(
    onOpenCategories: () -> Unit,
    navigationJob: MutableState<Job?>,
    navigationTarget: MutableState<T?>,
) {
    stopNavigation(navigationJob, navigationTarget)
    onOpenCategories()
}

/**
 * Moves focus to the card at [toColumn] of row [toRow] (the column is kept within the row), scrolling
 * the list and the row to it. A row outside the list is no move.
 */
internal fun moveTo(
    rows: List<SportsGuideRow>,
    keysByRow: Map<String, List<String>>,
    cardFocus: Map<Pair<String, String>, FocusRequester>,
    scope: CoroutineScope,
    navigationJob: MutableState<Job?>,
    navigationTarget: MutableState<Pair<String, String>?>,
    listState: LazyListState,
    rowStates: Map<String, LazyListState>,
    listOffset: IntArray,
    touchUi: Boolean,
    toRow: Int,
    toColumn: Int,
) {
    val row = rows.getOrNull(toRow) ?: return
    val keys = keysByRow[row.id].orEmpty()
    if (keys.isEmpty()) return
    val column = toColumn.coerceIn(0, keys.lastIndex)
    val eventKey = keys[column]
    navigationJob.value?.cancel()
    navigationTarget.value = Pair(row.id, eventKey)
    // A card already composed takes focus at once; the scroll still follows.
    val focusedImmediately = cardFocus[Pair(row.id, eventKey)]
        ?.let { requester -> runCatching { requester.requestFocus() }.isSuccess } == true
    navigationJob.value = scope.launch(
        block = SportsGuidePaneSportsGuidePaneMoveToClosure(
            listState, rowStates, row, focusedImmediately, toRow, listOffset, touchUi, column, cardFocus,
            eventKey, navigationTarget,
        )
    )
}

/**
 * The column of row [toRow] that sits where column [fromColumn] of row [fromRow] is on screen:
 * the same distance from each row's first visible card, kept within the target row.
 */
internal fun alignedColumn(
    rows: List<SportsGuideRow>,
    rowStates: Map<String, LazyListState>,
    fromRow: Int,
    fromColumn: Int,
    toRow: Int,
): Int {
    val target = rows.getOrNull(toRow) ?: return fromColumn
    val fromFirst = rows.getOrNull(fromRow)?.let { rowStates[it.id]?.firstVisibleItemIndex } ?: 0
    val toFirst = rowStates[target.id]?.firstVisibleItemIndex ?: 0
    return (toFirst + (fromColumn - fromFirst)).coerceIn(0, (target.events.size - 1).coerceAtLeast(0))
}

/**
 * Moves focus from the hero or chips into the event cards: back to the last focused card when it
 * is still there, else the first card, else the sport jump chips.
 */
internal fun focusContent(
    rows: List<SportsGuideRow>,
    lastCard: IntArray,
    firstFocus: FocusRequester,
    jumpFocus: FocusRequester,
    keysByRow: Map<String, List<String>>,
    cardFocus: Map<Pair<String, String>, FocusRequester>,
    scope: CoroutineScope,
    navigationJob: MutableState<Job?>,
    navigationTarget: MutableState<Pair<String, String>?>,
    listState: LazyListState,
    rowStates: Map<String, LazyListState>,
    listOffset: IntArray,
    touch: Boolean,
) {
    val row = rows.getOrNull(lastCard[0])
    if (row != null && keysByRow[row.id].orEmpty().isNotEmpty()) {
        moveTo(
            rows, keysByRow, cardFocus, scope, navigationJob, navigationTarget, listState, rowStates,
            listOffset, touch, toRow = lastCard[0], toColumn = lastCard[1],
        )
        return
    }
    runCatching { firstFocus.requestFocus() }.onFailure { runCatching { jumpFocus.requestFocus() } }
}

/**
 * The time line of an event card: finished, live or scheduled now by label, else the start time,
 * after "today" or "tomorrow" when it falls on those days, or after the date on later days.
 */
internal fun eventTime(
    labelFinished: String,
    now: Long,
    labelLive: String,
    labelScheduledNow: String,
    today: LocalDate,
    labelToday: String,
    labelTomorrow: String,
    timeFormat: DateFormat,
    event: SportsGuideEvent,
): String {
    if (event.isFinished) return labelFinished
    if (event.isOnAir(now)) return labelLive
    if (event.isScheduledNow(now)) return labelScheduledNow
    val start = event.programme.startUtcMillis
    val time = timeFormat.format(java.util.Date(start))
    val day = Instant.ofEpochMilli(start).atZone(ZoneId.systemDefault()).toLocalDate()
    return when (day) {
        today -> "$labelToday $time"
        today.plusDays(1) -> "$labelTomorrow $time"
        else -> "${DateFormat.getDateInstance(DateFormat.SHORT).format(java.util.Date(start))} $time"
    }
}

/** The icon drawn for a sport. */
private fun GuideSport.icon(): ImageVector = when (this) {
    GuideSport.FOOTBALL -> Icons.Default.SportsSoccer
    GuideSport.AMERICAN_FOOTBALL -> Icons.Default.SportsFootball
    GuideSport.BASKETBALL -> Icons.Default.SportsBasketball
    GuideSport.BASEBALL -> Icons.Default.SportsBaseball
    GuideSport.HOCKEY -> Icons.Default.SportsHockey
    GuideSport.RUGBY, GuideSport.AUSTRALIAN_FOOTBALL -> Icons.Default.SportsRugby
    GuideSport.VOLLEYBALL -> Icons.Default.SportsVolleyball
    GuideSport.HANDBALL -> Icons.Default.SportsHandball
    GuideSport.TENNIS -> Icons.Default.SportsTennis
    GuideSport.MMA -> Icons.Default.SportsMma
    GuideSport.F1 -> Icons.Default.SportsMotorsports
    GuideSport.CRICKET -> Icons.Default.SportsCricket
    GuideSport.GOLF -> Icons.Default.SportsGolf
    GuideSport.OTHER -> Icons.Default.EmojiEvents
}

/** A round thumbnail of [sport] at [size]. */
@Composable
fun SportsThumb(sport: GuideSport, size: Dp) {
    Box(
        modifier = Modifier.size(size).clip(CircleShape).background(LiveColors.panelRaised),
        contentAlignment = Alignment.Center,
    ) {
        Icon(sport.icon(), contentDescription = sport.title, modifier = Modifier.size(size * 0.7f), tint = LiveColors.fg)
    }
}

/**
 * A rounded pill button of the sports toolbar: [leadingContent] or [icon] before [label]. Selected
 * and focused pills are drawn light; tool actions carry a thin outline.
 */
@Composable
fun SportsPill(
    label: String,
    icon: ImageVector?,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    enabled: Boolean = true,
    compact: Boolean = false,
    toolAction: Boolean = false,
    leadingContent: (@Composable () -> Unit)? = null,
    onClick: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    val lit = selected || focused
    val shape = RoundedCornerShape(50)
    Row(
        modifier = modifier
            .clip(shape)
            .background(if (lit) LiveColors.focusBg else LiveColors.panelRaised)
            .then(if (toolAction && !lit) Modifier.border(1.dp, LiveColors.dividerStrong, shape) else Modifier)
            .onFocusChanged { focused = it.isFocused }
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = if (compact) 12.dp else 16.dp, vertical = if (compact) 6.dp else 9.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val color = if (lit) Color.Black else LiveColors.fg
        when {
            leadingContent != null -> leadingContent()
            icon != null -> Icon(icon, contentDescription = null, modifier = Modifier.size(if (compact) 16.dp else 18.dp), tint = color)
        }
        Text(
            text = label,
            color = if (enabled) color else LiveColors.fgMute,
            fontSize = if (compact) 13.sp else 14.sp,
            fontWeight = if (lit) FontWeight.SemiBold else FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * A row of one addon's sources for an event: its name, then a pill per stream the [events]
 * resolve to (one per address); picking a pill plays it through [onPlay].
 */
@Composable
internal fun SportsAddonSourceRow(
    events: List<SportsAddonEvent>,
    live: Boolean,
    resolve: suspend (SportsAddonEvent) -> List<SportsAddonStream>,
    focusRequester: FocusRequester?,
    onPlay: (SportsAddonEvent, SportsAddonStream) -> Unit,
) {
    val loading = remember(events) { mutableStateOf(false) }
    val sources = remember(events) { mutableStateOf<List<SportsAddonSourceStop>>(emptyList()) }
    LaunchedEffect(events) { SportsGuidePaneSportsAddonSourceRowClosure1x3x1x1(events, loading, resolve, sources)(this) }
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp).testTag("sports-addon-source-row")) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (live) {
                Box(modifier = Modifier.padding(end = 6.dp).size(6.dp).clip(CircleShape).background(LiveColors.liveRed))
            }
            Text(
                text = events.firstOrNull()?.addonName.orEmpty(),
                color = LiveColors.fg,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            if (loading.value) {
                CircularProgressIndicator(modifier = Modifier.padding(start = 8.dp).size(14.dp), strokeWidth = 2.dp, color = LiveColors.fgDim)
            }
        }
        Row(
            modifier = Modifier.padding(top = 6.dp).horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            sources.value.forEachIndexed { index, stop ->
                SportsPill(
                    label = stop.stream.name,
                    icon = null,
                    compact = true,
                    modifier = if (index == 0 && focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier,
                    onClick = { onPlay(stop.event, stop.stream) },
                )
            }
        }
    }
}

// The pane's card focus state, read and written by the cards' focus handlers.
internal fun setFocusedFlag(focused: MutableState<Boolean>, value: Boolean) { focused.value = value }

internal fun setPreviewEvent(previewEvent: MutableState<SportsGuideEvent?>, event: SportsGuideEvent?) { previewEvent.value = event }

internal fun getActiveRowId(activeRowId: MutableState<String?>): String? = activeRowId.value

internal fun setActiveRowId(activeRowId: MutableState<String?>, id: String?) { activeRowId.value = id }

internal fun setHandledFocusSignal(handledFocusSignal: MutableIntState, signal: Int) { handledFocusSignal.intValue = signal }

/** A section title of the game info sheet (form, head to head, score per period ...). */
@Composable
internal fun GameInfoTitle(title: String) {
    Text(
        text = title,
        color = LiveColors.fg,
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(top = 12.dp, bottom = 6.dp),
    )
}

/**
 * One line of a standings table: [rank], [team] and the value columns; [highlight] marks a team of
 * the match, [header] draws the column captions.
 */
@Composable
internal fun StandingRow(rank: String, team: String, values: List<String>, highlight: Boolean, header: Boolean) {
    val color = when {
        header -> LiveColors.fgMute
        highlight -> liveAccent()
        else -> LiveColors.fg
    }
    val weight = if (highlight) FontWeight.SemiBold else FontWeight.Normal
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(6.dp))
            .background(if (highlight) LiveColors.panelRaised else Color.Transparent)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(rank, color = color, fontSize = 12.sp, fontWeight = weight, modifier = Modifier.width(28.dp))
        Text(team, color = color, fontSize = 12.sp, fontWeight = weight, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
        values.forEach { value ->
            Text(value, color = color, fontSize = 12.sp, fontWeight = weight, modifier = Modifier.width(36.dp))
        }
    }
}
