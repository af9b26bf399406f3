/*
 * Draws the sports guide pane and moves its focus between the rail, hero, jump chips, card rows
 * and event sheet. Small top-level functions hold the moves. Each first cancels the pending card
 * move through stopNavigation, then requests focus, falling through a chain of requesters and
 * ending at onOpenCategories when none can take it. moveTo is the one path into a card: it records
 * the target, tries focus at once and launches a job that scrolls the list and the row.
 * SportsGuidePane owns the shared state (filter, day, lastCard, focusedOrder, the navigation job
 * and target, card requesters) and hands it to these helpers and to the row closures.
 */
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
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Tv
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.LayoutDirection
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.SportsEventArtwork
import com.zenvaria.tv.data.model.SportsFollow
import com.zenvaria.tv.data.model.SportsReminder
import com.zenvaria.tv.util.LocalDeviceType
import java.text.SimpleDateFormat
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.delay

/** Where an event card stands against the clock: on air, starting within three hours, later, or over. */
enum class SportsCardStatus { Live, Soon, Later, Finished }

/** Closes the event detail sheet by clearing the selected event. */
internal fun dismiss(selected: MutableState<SportsGuideEvent?>) {
    // Only the selection is cleared; the pane's effect keyed on selected.value sees null while
    // showDetails is still true, then hides the sheet and hands focus back to returnFocus.
    selected.value = null
}

/**
 * Applies a sport filter: forgets the focused row order and the last card, goes back to today and
 * asks the list to scroll to its top.
 */
internal fun <T> pickFilter(
    focusedOrder: Array<T?>,
    lastCard: IntArray,
    sportsFilter: MutableState<String>,
    scrollTopPending: MutableState<Boolean>,
    dayOffset: MutableState<Int>,
    filter: String,
) {
    // With no remembered order, the next row rebuild takes the new rows as built instead of
    // stabilising them against the old ones.
    focusedOrder[0] = null
    // lastCard holds (row index, column); resetting both makes focusContent enter the filtered
    // guide at the first card of the first row.
    lastCard[0] = 0
    lastCard[1] = 0
    sportsFilter.value = filter
    // Any filter change also returns to today: picking a sport while viewing tomorrow shows that
    // sport's events from today.
    dayOffset.value = 0
    // The pane's scroll effect consumes this flag: it scrolls the list to item 0, then sets the
    // flag back to false.
    scrollTopPending.value = true
}

/** Stops a pending card move and forgets its target. */
private fun <T> stopNavigation(navigationJob: MutableState<Job?>, navigationTarget: MutableState<T?>) {
    // Cancelling the job stops its scroll and any focus request it still has to make. Clearing the
    // target as well makes getNavigationTarget report that no move is pending.
    navigationJob.value?.cancel()
    navigationJob.value = null
    navigationTarget.value = null
}

/** The card a pending move is headed for, as (row id, event key), or null when none is. */
internal fun getNavigationTarget(navigationTarget: MutableState<Pair<String, String>?>): Pair<String, String>? =
    navigationTarget.value

/**
 * A null target records that no card move is pending.
 */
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
    // The pending move is stopped first, so its scroll cannot pull focus back down onto a card
    // after the hero or chips take it.
    stopNavigation(navigationJob, navigationTarget)
    // requestFocus throws when its requester is attached to nothing, as with no hero (no settled
    // event) or no chips (no rows). Each recoverCatching step runs only when the one before
    // failed, and onFailure runs only when all three did.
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
    // The move is stopped so a scroll finishing behind the sheet cannot move focus out of it.
    stopNavigation(navigationJob, navigationTarget)
    // Stored before the sheet opens; the pane's close effect requests this requester once selected
    // turns null, e.g. heroFocus when the sheet was opened from the hero's sources action.
    returnFocus.value = from
    selected.value = event
    // The sheet is drawn only while showDetails is true and selected is non-null; showDetails also
    // tells the close effect that a sheet was open.
    showDetails.value = true
}

/** Moves focus to the sports rail; when the rail can't take it, the categories open instead. */
internal fun <T> focusRail(
    navigationJob: MutableState<Job?>,
    navigationTarget: MutableState<T?>,
    railFocus: FocusRequester,
    onOpenCategories: () -> Unit,
) {
    // requestFocus throws when the rail's requester is attached to nothing, as on a touch screen
    // where no rail is drawn; the categories then take over.
    stopNavigation(navigationJob, navigationTarget)
    runCatching { railFocus.requestFocus() }.onFailure { onOpenCategories() }
}

/** Leaves the event cards for the live TV categories. */
internal fun <T> leaveCards(
    onOpenCategories: () -> Unit,
    navigationJob: MutableState<Job?>,
    navigationTarget: MutableState<T?>,
) {
    // The move is cancelled before leaving, so no scroll or focus request lands in the cards once
    // the categories have focus.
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
    // Out-of-range rows are ignored, including the -1 that indexOfFirst gives for an unknown chip
    // id.
    val row = rows.getOrNull(toRow) ?: return
    val keys = keysByRow[row.id].orEmpty()
    // A row with no cards makes no move and leaves any pending move running.
    if (keys.isEmpty()) return
    // The column is clamped: asking for column 9 of a row of four cards lands on column 3, and a
    // negative column lands on column 0.
    val column = toColumn.coerceIn(0, keys.lastIndex)
    val eventKey = keys[column]
    // Only the latest move may scroll: a held direction key cancels each earlier move's job before
    // starting its own.
    navigationJob.value?.cancel()
    // The target is recorded before the focus attempt and the launch, so anything reading
    // navigationTarget during either already sees the destination.
    navigationTarget.value = Pair(row.id, eventKey)
    // A card already composed takes focus at once; the scroll still follows.
    val focusedImmediately = cardFocus[Pair(row.id, eventKey)]
        ?.let { requester -> runCatching { requester.requestFocus() }.isSuccess } == true
    // The job is kept in navigationJob so the next move or stopNavigation can cancel it. Its block
    // gets the list and row states, the row index with listOffset, the column, whether focus
    // already landed, the requester map and the target.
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
    // An unknown target row keeps the column as it was.
    val target = rows.getOrNull(toRow) ?: return fromColumn
    // A row without a list state counts as scrolled to its start.
    val fromFirst = rows.getOrNull(fromRow)?.let { rowStates[it.id]?.firstVisibleItemIndex } ?: 0
    val toFirst = rowStates[target.id]?.firstVisibleItemIndex ?: 0
    // Example: the source row shows cards from index 2 and focus is on column 4, two cards in; the
    // target row shows from index 5, giving 7, which is clamped to 5 if the row holds six events.
    // An empty row gives the range 0..0, so the result is 0.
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
    // lastCard[0] is a row index into the current rows; after a rebuild it may point past the end,
    // which gives null here.
    val row = rows.getOrNull(lastCard[0])
    // The column needs no check here, because moveTo clamps lastCard[1] into the row.
    if (row != null && keysByRow[row.id].orEmpty().isNotEmpty()) {
        moveTo(
            rows, keysByRow, cardFocus, scope, navigationJob, navigationTarget, listState, rowStates,
            listOffset, touch, toRow = lastCard[0], toColumn = lastCard[1],
        )
        return
    }
    // With no usable remembered card, firstFocus is tried, then jumpFocus; if both fail the error
    // is dropped and focus stays where it was.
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
    // The order settles overlaps: an event marked finished shows the finished label even if its
    // on-air test would pass, and on air wins over scheduled now.
    if (event.isFinished) return labelFinished
    if (event.isOnAir(now)) return labelLive
    if (event.isScheduledNow(now)) return labelScheduledNow
    val start = event.programme.startUtcMillis
    // timeFormat formats in the default time zone and the day below is taken in
    // ZoneId.systemDefault(), so the time and the day describe the same moment.
    val time = timeFormat.format(java.util.Date(start))
    val day = Instant.ofEpochMilli(start).atZone(ZoneId.systemDefault()).toLocalDate()
    // Example: an event starting tomorrow at 20:00 yields labelTomorrow followed by the formatted
    // time. The else branch also covers earlier days, which show the short locale date.
    return when (day) {
        today -> "$labelToday $time"
        today.plusDays(1) -> "$labelTomorrow $time"
        else -> "${DateFormat.getDateInstance(DateFormat.SHORT).format(java.util.Date(start))} $time"
    }
}

/** The icon drawn for a sport. */
private fun GuideSport.icon(): ImageVector = when (this) {
    // The when has no else branch, so adding a GuideSport value fails to compile until it is given
    // an icon here.
    GuideSport.FOOTBALL -> Icons.Default.SportsSoccer
    GuideSport.AMERICAN_FOOTBALL -> Icons.Default.SportsFootball
    GuideSport.BASKETBALL -> Icons.Default.SportsBasketball
    GuideSport.BASEBALL -> Icons.Default.SportsBaseball
    GuideSport.HOCKEY -> Icons.Default.SportsHockey
    // Rugby and Australian football share the rugby ball.
    GuideSport.RUGBY, GuideSport.AUSTRALIAN_FOOTBALL -> Icons.Default.SportsRugby
    GuideSport.VOLLEYBALL -> Icons.Default.SportsVolleyball
    GuideSport.HANDBALL -> Icons.Default.SportsHandball
    GuideSport.TENNIS -> Icons.Default.SportsTennis
    GuideSport.MMA -> Icons.Default.SportsMma
    GuideSport.F1 -> Icons.Default.SportsMotorsports
    GuideSport.CRICKET -> Icons.Default.SportsCricket
    GuideSport.GOLF -> Icons.Default.SportsGolf
    // OTHER falls back to the trophy, the same icon the All filter uses.
    GuideSport.OTHER -> Icons.Default.EmojiEvents
}

/** A round thumbnail of [sport] at [size]. */
@Composable
fun SportsThumb(sport: GuideSport, size: Dp) {
    // clip comes before background so the fill is drawn as a circle.
    Box(
        modifier = Modifier.size(size).clip(CircleShape).background(LiveColors.panelRaised),
        contentAlignment = Alignment.Center,
    ) {
        // The icon is 70% of the thumb (28dp in a 40dp thumb) and carries the sport's title as its
        // content description.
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
    // Focus is tracked per pill from onFocusChanged; lit merges it with selected, so either state
    // draws the light style.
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
        // leadingContent wins over icon; with neither, the pill holds only its label.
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
    // Both states are keyed on events, so a new events list starts from an empty, not-loading row.
    val loading = remember(events) { mutableStateOf(false) }
    val sources = remember(events) { mutableStateOf<List<SportsAddonSourceStop>>(emptyList()) }
    // Restarting on a new events list cancels the coroutine working on the old one; the closure
    // gets the loading and sources states to fill.
    LaunchedEffect(events) { SportsGuidePaneSportsAddonSourceRowClosure1x3x1x1(events, loading, resolve, sources)(this) }
    // The sheet's first focus sits on the first pill, which exists only once the streams are resolved.
    val touch = LocalDeviceType.current.isTouchDevice
    // Runs again whenever the resolved list changes, and does nothing until there is a requester
    // and at least one pill to carry it.
    LaunchedEffect(sources.value) { if (focusRequester != null && sources.value.isNotEmpty()) SportsGuidePaneSportsGuidePaneClosure15x11x2x1(touch, focusRequester)(this) }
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
            // Pills follow the order of sources; only the first carries focusRequester, and only
            // when one was passed.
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

/**
 * A null event clears the preview.
 */
internal fun setPreviewEvent(previewEvent: MutableState<SportsGuideEvent?>, event: SportsGuideEvent?) { previewEvent.value = event }

internal fun getActiveRowId(activeRowId: MutableState<String?>): String? = activeRowId.value

internal fun setActiveRowId(activeRowId: MutableState<String?>, id: String?) { activeRowId.value = id }

/**
 * Stores the focusSignal value taken as handled; the pane's focus effect receives this state
 * together with the current signal.
 */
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
    // A header row is muted even when it is also marked highlight; other highlighted rows take the
    // accent colour.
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
        // Fixed widths keep columns aligned across rows: 28dp for the rank and 36dp per value,
        // with the team name taking what is left.
        Text(rank, color = color, fontSize = 12.sp, fontWeight = weight, modifier = Modifier.width(28.dp))
        Text(team, color = color, fontSize = 12.sp, fontWeight = weight, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
        values.forEach { value ->
            Text(value, color = color, fontSize = 12.sp, fontWeight = weight, modifier = Modifier.width(36.dp))
        }
    }
}

/** The card a pending move is headed for, as (row id, event key). */
typealias SportsGuideNavigationTarget = Pair<String, String>

/** Padding of a row of event cards: around the row, and inside its scrolling list. */
data class SportsCardRowPadding(val outer: Dp, val horizontal: Dp, val vertical: Dp)

/** The competition line of an event: its competition, else its fixture's league, else its sport. */
internal fun heroCompetition(event: SportsGuideEvent): String =
    event.competition?.takeIf { it.isNotBlank() }
        ?: event.fixture?.league?.takeIf { it.isNotBlank() }
        ?: event.sport.title

/** The score of an event's fixture, when it has both sides. */
private fun SportsGuideEvent.scoreLine(now: Long): SportsScoreLine? {
    // A score of zero still shows; only a missing side hides the line.
    val home = fixture?.homeScore ?: return null
    val away = fixture.awayScore ?: return null
    // The line is marked live when the event is on air at now.
    return SportsScoreLine(home, away, isOnAir(now))
}

/** A row title of the guide with its number of events. */
@Composable
internal fun SportsRowTitle(title: String, total: Int, touch: Boolean) {
    // The start inset matches the horizontal padding the pane gives its card rows: 14dp on touch
    // and 18dp otherwise.
    Row(
        modifier = Modifier.padding(start = if (touch) 14.dp else 18.dp, top = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            color = LiveColors.fg,
            fontSize = if (touch) 16.sp else 15.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // A total of zero hides the count rather than showing 0.
        if (total > 0) {
            Text(total.toString(), color = LiveColors.fgMute, fontSize = 12.sp, modifier = Modifier.padding(start = 8.dp))
        }
    }
}

/** A small label beside a channel of the event sheet: its quality or language. */
@Composable
internal fun PickerBadge(text: String) {
    Text(
        text = text,
        color = LiveColors.fgDim,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
        modifier = Modifier
            .padding(start = 6.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(LiveColors.panelRaised)
            .padding(horizontal = 5.dp, vertical = 1.dp),
    )
}

/**
 * The art of an event card at [size]: the event's visual (teams or artwork), its live or
 * scheduled-now mark, a bell when [reminded], and along the bottom its [timeLine] and channel
 * (at most [channelWidth] wide).
 */
@Composable
internal fun SportsCardArt(
    event: SportsGuideEvent,
    now: Long,
    focused: Boolean,
    size: DpSize,
    reminded: Boolean,
    timeLine: (SportsGuideEvent) -> String,
    labelLive: String,
    labelScheduledNow: String,
    channelWidth: Dp,
) {
    val shape = RoundedCornerShape(10.dp)
    // The border is always drawn, transparent when unfocused, so focusing a card changes only its
    // colour and not its size.
    Box(
        modifier = Modifier
            .size(size)
            .clip(shape)
            .background(LiveColors.panel)
            .border(2.dp, if (focused) LiveColors.focusRing else Color.Transparent, shape),
    ) {
        SportsEventVisual(event, Modifier.fillMaxSize(), size, focused, event.scoreLine(now))
        // Finished and later events get no mark; on air is checked before scheduled now.
        val status = when {
            event.isOnAir(now) -> labelLive
            event.isScheduledNow(now) -> labelScheduledNow
            else -> null
        }
        if (status != null) {
            Text(
                text = status,
                color = Color.White,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(6.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(LiveColors.liveRed)
                    .padding(horizontal = 6.dp, vertical = 2.dp),
            )
        }
        if (reminded) {
            Icon(
                Icons.Default.NotificationsActive,
                contentDescription = null,
                tint = LiveColors.fg,
                modifier = Modifier.align(Alignment.TopEnd).padding(6.dp).size(16.dp),
            )
        }
        Row(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .background(Color.Black.copy(alpha = 0.55f))
                .padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A live or scheduled-now card says so in its mark; the others give their time here.
            if (status == null) {
                Text(
                    text = timeLine(event),
                    color = LiveColors.fg,
                    fontSize = 11.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
            } else {
                // The spacer takes the time's place so the channel name stays at the end of the
                // bar.
                Spacer(Modifier.weight(1f))
            }
            // cardChannel may give null, leaving the bar without a channel; a long name is cut off
            // at channelWidth.
            event.cardChannel(now)?.let { channel ->
                Text(
                    text = channel,
                    color = LiveColors.fgDim,
                    fontSize = 10.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(start = 6.dp).widthIn(max = channelWidth),
                )
            }
        }
    }
}

/**
 * The sports guide of the live TV screen: rows of event cards built from [events] (with the
 * league-network airings of [channels] and, on a picked day, the [fixtures]), filtered by sport,
 * live or followed; on a TV a rail of filters beside them and the focused card's hero with jump
 * chips above, on a touch screen a toolbar of filter pills, with [onMultiviewClick] and
 * [onRecordingsClick] as its tool pills where given. A card opens the event's sheet: its
 * channels play through [onPlayFromEvent] (else [onPlay]), its add-on sources through
 * [onPlayAddon]; the sheet follows teams and sets reminders. The team pages open from the rail,
 * the toolbar or the hero. Focus comes in for each new [focusSignal]; Left from a row's first
 * card and Back go to the categories through [onOpenCategories].
 */
@Composable
fun SportsGuidePane(
    events: List<SportsGuideEvent>,
    fixtures: List<SportsEventArtwork>,
    channels: List<IptvChannel>,
    follows: List<SportsFollow>,
    reminders: List<SportsReminder>,
    channelMemory: Map<String, String>,
    providerNames: Map<String, String>,
    clockFormat: String,
    loading: Boolean,
    focusSignal: Int,
    sidebarOpen: Boolean,
    categoriesFocus: FocusRequester,
    resolveAddon: suspend (SportsAddonEvent) -> List<SportsAddonStream>,
    onPlay: (IptvChannel) -> Unit,
    onPlayAddon: (SportsAddonEvent, SportsAddonStream) -> Unit,
    onToggleFollow: (SportsFollow) -> Unit,
    onToggleReminder: (SportsGuideEvent, Boolean) -> Unit,
    onContentFocused: () -> Unit,
    onOpenCategories: () -> Unit,
    modifier: Modifier = Modifier,
    onPlayFromEvent: ((SportsGuideEvent, IptvChannel, List<IptvChannel>) -> Unit)? = null,
    onExitUp: (() -> Unit)? = null,
    onMultiviewClick: (() -> Unit)? = null,
    onRecordingsClick: (() -> Unit)? = null,
) {
    // The device type picks the layout: a TV gets the rail, hero and jump chips, and a touch
    // screen gets the filter toolbar.
    val touch = LocalDeviceType.current.isTouchDevice
    val touchUi = touch
    val railLayout = !touch
    // The direction goes to the card rows and to the status row's key handler.
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val focusManager = LocalFocusManager.current
    // Card moves and the hero's watch fallback run in this scope, which is cancelled when the pane
    // leaves composition.
    val scope = rememberCoroutineScope()
    val zone = remember { ZoneId.systemDefault() }
    // now starts at the current time and steps every 30 seconds. It keys the rows, the summary and
    // the time lines, so badges and times refresh at that pace.
    val now by produceState(System.currentTimeMillis()) {
        while (true) {
            delay(30_000L)
            value = System.currentTimeMillis()
        }
    }
    // today follows now, so passing midnight updates the day labels within 30 seconds.
    val today = sportsLocalDate(now, zone)

    // SportsPaneMemory carries the filter and day between pane instances; a null stored day starts
    // on today.
    val sportsFilter = remember { mutableStateOf(SportsPaneMemory.filter) }
    val dayOffset = remember { mutableStateOf(SportsPaneMemory.dayOffset ?: 0) }
    // Every change is written back, so a newly created pane opens on the same filter and day.
    LaunchedEffect(sportsFilter.value, dayOffset.value) {
        SportsPaneMemory.filter = sportsFilter.value
        SportsPaneMemory.dayOffset = dayOffset.value
    }
    val scrollTopPending = remember { mutableStateOf(false) }
    // A plain one-slot array rather than state, so writes from the row content cause no
    // recomposition. A non-null entry marks that a card holds focus and makes the rows keep their
    // order.
    val focusedOrder = remember { arrayOfNulls<Pair<String, List<String>>>(1) }
    // lastCard is (row index, column) of the last focused card; it is passed into the row content
    // and read by focusContent.
    val lastCard = remember { IntArray(2) }
    // listOffset[0] is how many list items sit above the first row; it is written during
    // composition below and read by move jobs.
    val listOffset = remember { IntArray(1) }
    // navigationJob and navigationTarget describe the single pending card move; moveTo replaces it
    // and stopNavigation clears it.
    val navigationJob = remember { mutableStateOf<Job?>(null) }
    val navigationTarget = remember { mutableStateOf<SportsGuideNavigationTarget?>(null) }
    // Card requesters keyed by (row id, event key); moveTo focuses at once only when its target
    // has an entry.
    val cardFocus = remember { mutableMapOf<Pair<String, String>, FocusRequester>() }
    // Horizontal list states of the card rows, keyed by row id; alignedColumn reads their first
    // visible indexes.
    val rowStates = remember { mutableMapOf<String, LazyListState>() }
    // previewEvent follows the focused card; the effect keyed on it updates settled, and the hero
    // shows settled.
    val previewEvent = remember { mutableStateOf<SportsGuideEvent?>(null) }
    val settled = remember { mutableStateOf<SportsGuideEvent?>(null) }
    // activeRowId picks the selected jump chip; while it is null, the first row's chip is
    // selected.
    val activeRowId = remember { mutableStateOf<String?>(null) }
    val handledFocusSignal = remember { mutableIntStateOf(0) }
    // returnFocus is where focus goes when the sheet closes; showDetails and selected together
    // decide whether the sheet is drawn.
    val returnFocus = remember { mutableStateOf<FocusRequester?>(null) }
    val showDetails = remember { mutableStateOf(false) }
    val selected = remember { mutableStateOf<SportsGuideEvent?>(null) }
    // The open picker dialog, or null; lastPicker goes with it to the picker effect.
    val picker = remember { mutableStateOf<SportsPicker?>(null) }
    val lastPicker = remember { mutableStateOf<SportsPicker?>(null) }
    var showTeamPages by remember { mutableStateOf(false) }
    val firstFocus = remember { FocusRequester() }
    val railFocus = remember { FocusRequester() }
    val loadingFocus = remember { FocusRequester() }
    val heroFocus = remember { FocusRequester() }
    val jumpFocus = remember { FocusRequester() }
    val dayChipsFocus = remember { FocusRequester() }
    val sportPillFocus = remember { FocusRequester() }
    val listState = rememberLazyListState()

    val labelLive = stringResource(R.string.live_sports_badge_on_air)
    val labelScheduledNow = stringResource(R.string.live_sports_badge_scheduled_now)
    val labelFinished = stringResource(R.string.sports_finished)
    val labelToday = stringResource(R.string.live_label_today)
    val labelTomorrow = stringResource(R.string.live_label_tomorrow)
    val labelMySports = stringResource(R.string.sports_my_sports)
    val labelNetworks = stringResource(R.string.sports_league_networks)
    val labelLiveNow = stringResource(R.string.sports_live_status)
    val hubLabels = SportsHubLabels(
        labelLiveNow, stringResource(R.string.sports_starting_soon), stringResource(R.string.sports_live_channels),
    )
    // Only the exact value "12h" gives a 12-hour clock; any other value formats as 24-hour.
    val timeFormat = remember(clockFormat) {
        SimpleDateFormat(if (clockFormat == "12h") "h:mm a" else "HH:mm", Locale.getDefault())
    }
    // The time line is rebuilt for each new now tick, label or format, so the cards and the sheet
    // show current times.
    val timeLine = remember(labelFinished, now, labelLive, labelScheduledNow, today, labelToday, labelTomorrow, timeFormat) {
        SportsGuidePaneSportsGuidePaneClosure15x2x1x5x5x15x1x1x4x2x1x1x3x6x1x1(
            labelFinished, now, labelLive, labelScheduledNow, today, labelToday, labelTomorrow, timeFormat,
        )
    }

    // Today maps to a null date; any other offset becomes a date, e.g. -1 is yesterday.
    val selectedDate = if (dayOffset.value == 0) null else LocalDate.now(zone).plusDays(dayOffset.value.toLong())
    // Channels whose names match no sports network are dropped; the rest are grouped by network id
    // for the network airings.
    val networkEvents = remember(channels, follows, today) {
        val byNetwork = channels
            .mapNotNull { channel -> sportsNetworkForChannel(channel.name)?.let { it.id to channel } }
            .groupBy({ it.first }, { it.second })
        // The airings are computed against the wall clock at the moment of the rebuild, which
        // happens when the channels, follows or day change.
        sportsNetworkEvents(byNetwork, follows, System.currentTimeMillis(), zone)
    }
    // The rows start from SportsPresentationCache's rows for these events (or empty), so the first
    // frame can show cached rows before the build effect runs.
    val rows = remember { mutableStateOf(SportsPresentationCache.rowsFor(events).orEmpty()) }
    // Any change of inputs, including each now tick and a new filter or day, rebuilds the rows
    // from scratch.
    LaunchedEffect(events, follows, networkEvents, fixtures, selectedDate, sportsFilter.value, now, hubLabels) {
        val built = SportsGuidePaneSportsGuidePaneBuiltClosure11x1x1(
            selectedDate, events, follows, now, hubLabels, networkEvents, labelMySports, labelNetworks,
            fixtures, emptyList(), zone, sportsFilter, labelLiveNow,
        )(this)
        // While a card has focus the shown rows keep their order, so focus does not jump.
        rows.value = if (focusedOrder[0] != null) stabilizeSportsRows(rows.value, built) else built
    }
    // summary holds the rail and picker counts; it is SportsPaneSummary.EMPTY until its effect
    // runs.
    val summary = remember { mutableStateOf(SportsPaneSummary.EMPTY) }
    LaunchedEffect(events, selectedDate, now, follows, fixtures) {
        summary.value = SportsGuidePaneSportsGuidePaneSummaryClosure2x1x1(
            events, selectedDate, now, follows, fixtures, emptyList(), zone,
        )(this)
    }
    val guideRows = rows.value
    // Keys are unique within a row: an event id already seen is suffixed with its index, so a
    // second "e1" at index 3 becomes "e1#3" while the first keeps "e1".
    val keysByRow = remember(guideRows) {
        guideRows.associate { row ->
            val seen = HashSet<String>()
            row.id to row.events.mapIndexed { index, event -> if (seen.add(event.id)) event.id else "${event.id}#$index" }
        }
    }
    // Dismissed reminders do not count as set.
    val remindedIds = remember(reminders) { reminders.filterNot { it.dismissed }.mapTo(HashSet()) { it.eventId } }

    // Runs for each new focusSignal and each sidebar change; the closure gets the handled-signal
    // state and the first, rail and loading requesters.
    LaunchedEffect(focusSignal, sidebarOpen) {
        SportsGuidePaneSportsGuidePaneClosure12x1(
            touch, focusSignal, sidebarOpen, handledFocusSignal, firstFocus, railFocus, loadingFocus,
        )(this)
    }
    // Runs whenever a picker opens or closes, with the sport and day requesters and the last
    // picker.
    LaunchedEffect(picker.value) {
        SportsGuidePaneSportsGuidePaneClosure15x9x1(touch, lastPicker, picker, sportPillFocus, dayChipsFocus)(this)
    }
    // Each change of the previewed card restarts the effect that carries it into settled.
    LaunchedEffect(previewEvent.value) { SportsGuidePaneSportsGuidePaneHeroClosure15x2x1x5x5x1x1x1(settled, previewEvent)(this) }
    // Also keyed on the rows: if a rebuild cancels a scroll in progress, the flag is still true
    // and the restarted effect scrolls again.
    LaunchedEffect(scrollTopPending.value, guideRows) {
        if (scrollTopPending.value) {
            listState.scrollToItem(0)
            scrollTopPending.value = false
        }
    }
    // The sheet closed: focus goes back to the card (or hero) it was opened from.
    LaunchedEffect(selected.value) {
        // showDetails still being true tells a closing sheet apart from the first run, when
        // nothing was open.
        if (selected.value == null && showDetails.value) {
            showDetails.value = false
            // Waiting one frame lets the sheet leave composition before focus is requested.
            withFrameNanos { }
            // The request is wrapped because the card may be gone after a rebuild; focus then
            // stays where it is.
            returnFocus.value?.let { runCatching { it.requestFocus() } }
        }
    }

    // Back leaves the cards for the categories; while the sheet is open, it closes the sheet first.
    BackHandler(
        enabled = selected.value == null,
        onBack = remember(onOpenCategories) {
            // Remembered per onOpenCategories and given the same values leaveCards takes. While a
            // sheet is open this handler is off, and the sheet's own handler takes Back.
            SportsGuidePaneSportsGuidePaneClosure15x2x1x4x1(onOpenCategories, navigationJob, navigationTarget)
        },
    )
    // Remembered once without keys; it holds only state objects that live as long as the pane.
    val onPickFilter = remember { SportsGuidePaneSportsGuidePaneClosure15x2x1x5x5x3x1(focusedOrder, lastCard, sportsFilter, scrollTopPending, dayOffset) }
    // The filter is a sport when it equals a GuideSport name; the all, live and mine keys give
    // null.
    val sportFilter = GuideSport.entries.firstOrNull { it.name == sportsFilter.value }
    // Offsets 0, 1 and -1 have fixed labels; other offsets show a short weekday, day and month in
    // the device locale.
    val dayLabel = when (dayOffset.value) {
        0 -> stringResource(R.string.live_sports_live_and_upcoming)
        1 -> labelTomorrow
        -1 -> stringResource(R.string.sports_yesterday)
        else -> today.plusDays(dayOffset.value.toLong()).format(DateTimeFormatter.ofPattern("EEE d MMM", Locale.getDefault()))
    }
    val railCounts = summary.value.railCounts
    val filterEntries = buildList {
        // The All count reads railCounts under the null key; the Live and Mine counts come from
        // the summary.
        add(
            SportsRailEntry(
                SPORTS_FILTER_ALL, stringResource(R.string.sports_filter_all), count = railCounts[null]?.games,
                icon = Icons.Default.EmojiEvents, selected = sportsFilter.value == SPORTS_FILTER_ALL,
            )
        )
        add(
            SportsRailEntry(
                SPORTS_FILTER_LIVE, stringResource(R.string.sports_filter_live), count = summary.value.liveCount,
                liveDot = true, selected = sportsFilter.value == SPORTS_FILTER_LIVE,
            )
        )
        add(
            SportsRailEntry(
                "mine", labelMySports, count = summary.value.mineCount, icon = SportsRailTeamsIcon,
                selected = sportsFilter.value == "mine",
            )
        )
    }
    // Only sports with events in the summary are offered, in the order sportsRailOptions gives.
    val sportOptions = sportsRailOptions(summary.value.filterSports).filter { it in summary.value.filterSports }
    val openTeamPages = { showTeamPages = true }

    // onKeyEvent, unlike a preview handler, sees only keys the focused child did not consume; its
    // closure gets onExitUp and the focus manager.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(LiveColors.bg)
            .onKeyEvent(remember(touch, onExitUp, focusManager) { SportsGuidePaneSportsGuidePaneClosure15x1x1(touch, onExitUp, focusManager) }),
    ) {
        Row(modifier = Modifier.fillMaxSize()) {
            if (railLayout) {
                // selectedKey is the active filter among all, live and mine, or null when a sport
                // is the filter.
                val selectedKey = filterEntries.firstOrNull { it.selected }?.key
                SportsRail(
                    title = stringResource(R.string.sports_rail_section),
                    entries = buildList {
                        add(
                            SportsRailEntry(
                                "day", dayLabel, icon = SportsRailDayIcon, chevron = true,
                                selected = dayOffset.value != 0, focus = dayChipsFocus,
                            )
                        )
                        // railFocus goes to the active filter entry, or to the sport entry when a
                        // sport is active, so the rail is always entered at the current filter.
                        filterEntries.forEach { add(if (it.key == selectedKey) it.copy(focus = railFocus) else it) }
                        add(
                            SportsRailEntry(
                                "sport", sportFilter?.title ?: stringResource(R.string.sports_pick_sport),
                                count = sportFilter?.let { summary.value.sportCounts[it] }, sport = sportFilter,
                                icon = Icons.Default.EmojiEvents, chevron = true, selected = sportFilter != null,
                                focus = if (selectedKey == null) railFocus else sportPillFocus,
                            )
                        )
                        add(SportsRailEntry("teams", stringResource(R.string.sports_team_pages), icon = SportsTeamPagesIcon))
                    },
                    onClick = { key ->
                        when (key) {
                            "day" -> picker.value = SportsPicker.Day
                            "sport" -> picker.value = SportsPicker.Sport
                            "teams" -> openTeamPages()
                            else -> onPickFilter(key)
                        }
                    },
                )
            }
            Column(modifier = Modifier.weight(1f).fillMaxHeight()) {
                if (!railLayout) {
                    // On touch, the toolbar lists the fixed filters followed by one pill per sport
                    // that has events.
                    SportsPhoneFilters(
                        dayLabel = dayLabel,
                        daySelected = dayOffset.value != 0,
                        filters = filterEntries + sportOptions.map { sport ->
                            SportsRailEntry(
                                sport.name, sport.title, count = summary.value.sportCounts[sport], sport = sport,
                                selected = sportsFilter.value == sport.name,
                            )
                        },
                        onDayPickerClick = { picker.value = SportsPicker.Day },
                        onFilterClick = onPickFilter,
                        onMultiviewClick = onMultiviewClick,
                        onRecordingsClick = onRecordingsClick,
                        multiviewLabel = stringResource(R.string.multiview_title),
                        recordingsLabel = stringResource(R.string.recordings_title),
                        onTeamPagesClick = openTeamPages,
                        teamPagesLabel = stringResource(R.string.sports_team_pages),
                    )
                }
                // The hero needs the rail layout, at least one row and a settled event.
                val hero = settled.value?.takeIf { railLayout && guideRows.isNotEmpty() }
                // Example: a hero and chips above the rows give 2; with no rows only the status
                // item is shown, giving 1. Move jobs add this to a row index to find its list
                // item.
                listOffset[0] = (if (hero != null) 1 else 0) + (if (railLayout && guideRows.isNotEmpty()) 1 else 0) +
                    (if (guideRows.isEmpty()) 1 else 0)
                // Remembered per rows, keys and layout; it gets the same values as focusContent
                // and serves as the chips' Down.
                val onOpenCards = remember(guideRows, keysByRow, touchUi) {
                    SportsGuidePaneSportsGuidePaneClosure15x2x1x3x1(
                        guideRows, lastCard, firstFocus, jumpFocus, keysByRow, cardFocus, scope, navigationJob,
                        navigationTarget, listState, rowStates, listOffset, touchUi,
                    )
                }
                // Rebuilt whenever any key changes, including each now tick; the card size, row
                // padding and channel width are fixed here per device type.
                val rowContent = remember(guideRows, keysByRow, touch, focusSignal, onContentFocused, isRtl, railLayout, onOpenCategories, sidebarOpen, now, remindedIds, timeFormat, today) {
                    SportsGuidePaneSportsGuidePaneLambdaInlinedItemsIndexedClosure121x1x2x4x4x16x0x0x3(
                        guideRows, touch, rowStates, keysByRow,
                        SportsCardRowPadding(outer = 0.dp, horizontal = if (touch) 14.dp else 18.dp, vertical = 8.dp),
                        if (touch) 220.dp else 240.dp, lastCard, focusSignal, onContentFocused, focusedOrder, isRtl, guideRows,
                        scope, listState, listOffset, touchUi, railLayout, onOpenCategories, sidebarOpen, now,
                        if (touch) DpSize(216.dp, 122.dp) else DpSize(236.dp, 133.dp), remindedIds, labelFinished, labelLive,
                        labelScheduledNow, today, labelToday, labelTomorrow, timeFormat, firstFocus, cardFocus, previewEvent,
                        activeRowId, handledFocusSignal, navigationTarget, navigationJob, heroFocus, jumpFocus, railFocus,
                        dayChipsFocus, categoriesFocus, returnFocus, showDetails, selected,
                    )
                }
                val rowKey = remember(guideRows) {
                    SportsGuidePaneSportsGuidePaneLambdaInlinedItemsIndexedClosure121x1x2x4x4x16x0x0x1(
                        { _, row -> (row as SportsGuideRow).id }, guideRows,
                    )
                }
                LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize().testTag("sports-guide"),
                    contentPadding = PaddingValues(bottom = 24.dp),
                ) {
                    if (hero != null) {
                        item(key = "hero") {
                            val reminded = hero.id in remindedIds
                            // The channels are taken at the moment of the press rather than at
                            // now, which can be up to 30 seconds old.
                            val watch = {
                                val live = hero.availableChannels(System.currentTimeMillis())
                                val channel = live.firstOrNull()
                                if (channel != null) {
                                    // onPlayFromEvent gets the whole live list, not just the
                                    // channel played; without it only onPlay runs.
                                    if (onPlayFromEvent != null) onPlayFromEvent(hero, channel, live) else onPlay(channel)
                                } else {
                                    // With no live channel, the press launches
                                    // SportsGuidePaneSportsGuidePaneHeroActionsClosure1x1x1 in the
                                    // pane scope with the add-on resolver and the sheet state.
                                    scope.launch(
                                        block = SportsGuidePaneSportsGuidePaneHeroActionsClosure1x1x1(
                                            hero, onPlayAddon, heroFocus, now, resolveAddon, navigationJob, navigationTarget,
                                            returnFocus, showDetails, selected,
                                        )
                                    )
                                }
                                Unit
                            }
                            // Badges list the channels available now while the event is on air,
                            // otherwise all of its channels, plus add-on names. distinct drops
                            // repeats, so two channels with the same badge show it once.
                            SportsHero(
                                event = hero,
                                league = heroCompetition(hero),
                                status = timeLine(hero),
                                live = hero.isOnAir(now),
                                summaryLine = hero.programme.description?.takeIf { it.isNotBlank() },
                                badges = ((if (hero.isOnAir(now)) hero.availableChannels(now) else hero.channels)
                                    .map { sportsChannelBadge(it.name) } + hero.addonSources.map { it.addonName }).distinct(),
                                explainLabel = stringResource(R.string.sports_on_your_channels),
                                scoreLine = hero.scoreLine(now),
                                artworkWidthFraction = 0.42f,
                                actions = buildList {
                                    // Watch is the primary action, and heroFocus is its focus
                                    // requester.
                                    add(SportsHeroAction("watch", stringResource(R.string.sports_watch), Icons.Default.PlayArrow, primary = true, onClick = watch))
                                    add(
                                        SportsHeroAction("sources", stringResource(R.string.sports_all_sources), Icons.Default.Tv) {
                                            // Opening from the hero stores heroFocus, so closing
                                            // the sheet returns there.
                                            openSheet(navigationJob, navigationTarget, returnFocus, showDetails, selected, hero, heroFocus)
                                        }
                                    )
                                    // Reminding is offered only before the start.
                                    if (hero.programme.startUtcMillis > now) {
                                        add(
                                            SportsHeroAction(
                                                "remind", stringResource(R.string.sports_remind_me), Icons.Default.NotificationsActive,
                                                active = reminded,
                                            ) { onToggleReminder(hero, !reminded) }
                                        )
                                    }
                                    add(
                                        SportsHeroAction(
                                            "teams", stringResource(R.string.sports_team_pages), SportsTeamPagesIcon,
                                            iconOnly = true, onClick = openTeamPages,
                                        )
                                    )
                                },
                                primaryActionFocusRequester = heroFocus,
                                onPrimaryAction = { onExitUp?.invoke() },
                                onSecondaryAction = remember(onOpenCards) {
                                    // Down from the hero uses a closure built from the same values
                                    // as focusContent.
                                    SportsGuidePaneSportsGuidePaneHeroClosure15x2x1x5x5x1x3x1(
                                        guideRows, lastCard, firstFocus, jumpFocus, keysByRow, cardFocus, scope, navigationJob,
                                        navigationTarget, listState, rowStates, listOffset, touchUi,
                                    )
                                },
                                onTertiaryAction = SportsGuidePaneSportsGuidePaneHeroClosure15x2x1x5x5x1x4x1(
                                    navigationJob, navigationTarget, railFocus, onOpenCategories,
                                ),
                            )
                        }
                    }
                    if (railLayout && guideRows.isNotEmpty()) {
                        item(key = "chips") {
                            // A chip is marked live for the live hub row or the "day-live" row.
                            // Picking a chip moves to the first card of its row; an id no longer
                            // in the rows gives -1, which moveTo ignores.
                            SportsJumpChips(
                                chips = guideRows.map { row ->
                                    SportsJumpChip(row.id, row.title, row.total, row.id == LiveSportsHubRowId || row.id == "day-live")
                                },
                                selectedId = activeRowId.value ?: guideRows.first().id,
                                title = stringResource(R.string.sports_jump_to),
                                focusRequester = jumpFocus,
                                onSelect = { rowId ->
                                    val rowIndex = guideRows.indexOfFirst { it.id == rowId }
                                    moveTo(
                                        guideRows, keysByRow, cardFocus, scope, navigationJob, navigationTarget, listState,
                                        rowStates, listOffset, touchUi, toRow = rowIndex, toColumn = 0,
                                    )
                                },
                                onUp = { runCatching { heroFocus.requestFocus() } },
                                onDown = onOpenCards,
                                onLeftEdge = SportsGuidePaneSportsGuidePaneChipsClosure15x2x1x5x5x1x5x1(
                                    navigationJob, navigationTarget, railFocus, onOpenCategories,
                                ),
                            )
                        }
                    }
                    if (guideRows.isEmpty()) {
                        item(key = "status") {
                            // The spinner shows only while loading with no events at all; with
                            // events but no rows, the no-match text shows instead.
                            val busy = loading && events.isEmpty()
                            // The status row is focusable with loadingFocus, so focus has
                            // somewhere to land in an empty guide.
                            Row(
                                modifier = Modifier
                                    .padding(horizontal = 18.dp, vertical = 24.dp)
                                    .focusRequester(loadingFocus)
                                    .onPreviewKeyEvent(
                                        SportsGuidePaneSportsGuidePaneClosure15x2x1x5x3x1(
                                            railLayout, isRtl, navigationJob, navigationTarget, railFocus, onOpenCategories,
                                        )
                                    )
                                    .focusable()
                                    .testTag("sports-guide-status"),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                if (busy) {
                                    CircularProgressIndicator(modifier = Modifier.size(18.dp), color = liveAccent(), strokeWidth = 2.dp)
                                }
                                Text(
                                    text = stringResource(
                                        if (busy) R.string.live_sports_reading_schedule else R.string.live_sports_no_events_matched
                                    ),
                                    color = LiveColors.fgDim,
                                    fontSize = 14.sp,
                                    modifier = Modifier.padding(start = 10.dp),
                                )
                            }
                        }
                    }
                    // Rows are keyed by row id, or by index when rowKey gives null.
                    items(
                        guideRows.size,
                        rowKey.let { key -> { index: Int -> key(index) ?: index } },
                        SportsGuidePaneSportsGuidePaneLambdaInlinedItemsIndexedClosure121x1x2x4x4x16x0x0x2(guideRows),
                    ) { index -> rowContent(this, index) }
                }
            }
        }

        val sheetEvent = selected.value
        // selected turns null first and the close effect clears showDetails afterwards; checking
        // both hides the sheet as soon as the selection is gone.
        if (showDetails.value && sheetEvent != null) {
            SportsEventSheet(
                event = sheetEvent,
                now = now,
                touch = touch,
                status = timeLine(sheetEvent),
                follows = follows,
                reminded = sheetEvent.id in remindedIds,
                channelMemory = channelMemory,
                providerNames = providerNames,
                selected = selected,
                resolveAddon = resolveAddon,
                onPlay = onPlay,
                onPlayFromEvent = onPlayFromEvent,
                onPlayAddon = onPlayAddon,
                onToggleFollow = onToggleFollow,
                onToggleReminder = onToggleReminder,
            )
        }
        when (picker.value) {
            // Each day option's key is its offset as text, which onPick parses back with toInt.
            // Unlike a filter pick, a day pick leaves focusedOrder and lastCard as they are.
            SportsPicker.Day -> SportsPickerDialog(
                title = stringResource(R.string.sports_pick_day),
                options = SPORTS_DAY_OFFSETS.map { offset ->
                    SportsPickerOption(
                        offset.toString(),
                        when (offset) {
                            0 -> stringResource(R.string.live_sports_live_and_upcoming)
                            1 -> labelTomorrow
                            -1 -> stringResource(R.string.sports_yesterday)
                            else -> today.plusDays(offset.toLong()).format(DateTimeFormatter.ofPattern("EEE d MMM", Locale.getDefault()))
                        },
                    )
                },
                selectedKey = dayOffset.value.toString(),
                onPick = { key ->
                    dayOffset.value = key.toInt()
                    scrollTopPending.value = true
                    picker.value = null
                },
                onDismiss = { picker.value = null },
            )
            SportsPicker.Sport -> SportsPickerDialog(
                title = stringResource(R.string.sports_pick_sport),
                options = listOf(SportsPickerOption(SPORTS_FILTER_ALL, stringResource(R.string.sports_filter_all))) +
                    sportOptions.map { sport ->
                        val count = summary.value.railCounts[sport]
                        // A sport is marked live when its count shows any live game; a missing
                        // count shows no number.
                        SportsPickerOption(
                            sport.name, sport.title, count?.games?.toString(), sport, live = (count?.live ?: 0) > 0,
                        )
                    },
                selectedKey = sportsFilter.value,
                onPick = { key ->
                    onPickFilter(key)
                    picker.value = null
                },
                onDismiss = { picker.value = null },
            )
            null -> Unit
        }
        // The team pages dialog is independent of the sheet and pickers and closes only through
        // its own dismiss.
        if (showTeamPages) {
            SportsTeamPagesDialog(follows = follows, onDismiss = { showTeamPages = false })
        }
    }
}

/**
 * The sheet of one event over the guide: its title, time and competition, buttons to follow its
 * teams and league and to be reminded, then its channels (playable while it is on) and its add-on
 * sources. Back or a play closes it.
 */
@Composable
private fun SportsEventSheet(
    event: SportsGuideEvent,
    now: Long,
    touch: Boolean,
    status: String,
    follows: List<SportsFollow>,
    reminded: Boolean,
    channelMemory: Map<String, String>,
    providerNames: Map<String, String>,
    selected: MutableState<SportsGuideEvent?>,
    resolveAddon: suspend (SportsAddonEvent) -> List<SportsAddonStream>,
    onPlay: (IptvChannel) -> Unit,
    onPlayFromEvent: ((SportsGuideEvent, IptvChannel, List<IptvChannel>) -> Unit)?,
    onPlayAddon: (SportsAddonEvent, SportsAddonStream) -> Unit,
    onToggleFollow: (SportsFollow) -> Unit,
    onToggleReminder: (SportsGuideEvent, Boolean) -> Unit,
) {
    // A fresh requester per event, so a new event's first focus is not tied to the previous
    // event's rows.
    val initialFocus = remember(event.id) { FocusRequester() }
    // sheetShown runs from 0 (hidden) to 1 (shown) and drives the scrim, the panel's alpha and its
    // slide.
    val sheetShown = remember { Animatable(0f) }
    // The closure is built from selected, the state that dismiss clears.
    BackHandler(onBack = SportsGuidePaneSportsGuidePaneClosure15x11x5x1x3x1(selected))
    // Keyed on the event id, so initial focus is set again for each event the sheet shows.
    LaunchedEffect(event.id, SportsGuidePaneSportsGuidePaneClosure15x11x2x1(touch, initialFocus))
    LaunchedEffect(event.id) {
        // Snapping to 0 first restarts the entrance for each new event, even when the sheet is
        // already on screen.
        sheetShown.snapTo(0f)
        SportsGuidePaneSportsGuidePaneClosure15x11x3x1(sheetShown)(this)
    }
    // Channels can be opened only while the event is on air or scheduled now.
    val canOpenChannel = event.isOnAir(now) || event.isScheduledNow(now)
    val memoryKeys = remember(event) { event.channelMemoryKeys() }
    // While on air the list starts from the channels available now, otherwise from all of them.
    // Possible channels are appended, distinctBy keeps the first copy of each id, and
    // withRememberedFirst then reorders by channel memory.
    val sourceChannels = remember(event, now, channelMemory) {
        ((if (event.isOnAir(now)) event.availableChannels(now) else event.channels) + event.possibleChannels)
            .distinctBy { it.id }
            .withRememberedFirst(channelMemory, memoryKeys)
    }
    // Ids of possible channels, passed on so their rows can be told apart.
    val possibleIds = remember(event) { event.possibleChannels.mapTo(HashSet()) { it.id } }
    // The first memory key with a stored channel id wins.
    val rememberedId = memoryKeys.firstNotNullOfOrNull { channelMemory[it] }
    // Add-on sources grouped by installation; groupBy keeps first-appearance order and never
    // yields an empty group.
    val addonGroups = remember(event) { event.addonSources.groupBy { it.installation }.values.toList() }
    // Followed keys as a set, checked against each follow option's key.
    val followed = remember(follows) { follows.mapTo(HashSet()) { it.key } }
    // The scrim's alpha is half the entrance progress, e.g. 0.2 at progress 0.4. A Back or Escape
    // key-down is consumed and clears the selection.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.5f * sheetShown.value))
            // A remote's Back key-down would move focus out of the sheet before the BackHandler sees it.
            .onPreviewKeyEvent { (it.type == KeyEventType.KeyDown && (it.key == Key.Back || it.key == Key.Escape)).also { back -> if (back) dismiss(selected) } },
    ) {
        // On touch the panel spans the width; on a TV it is 480dp wide against the end edge.
        Column(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .fillMaxHeight()
                .then(if (touch) Modifier.fillMaxWidth() else Modifier.width(480.dp))
                .graphicsLayer {
                    alpha = sheetShown.value
                    // The panel slides in from 40dp out: at progress 0.5 it is 20dp out, and at 1
                    // it is in place.
                    translationX = (1f - sheetShown.value) * 40.dp.toPx()
                }
                .background(LiveColors.panel)
                .padding(20.dp)
                .testTag("sports-event-sheet"),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    heroCompetition(event).uppercase(Locale.getDefault()),
                    color = LiveColors.fgMute,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f),
                )
                // A touch screen has no Back key on screen: the sheet closes from its corner.
                if (touch) {
                    Icon(
                        Icons.Default.Close,
                        contentDescription = null,
                        tint = LiveColors.fg,
                        modifier = Modifier.size(24.dp).clickable(onClick = SportsGuidePaneSportsGuidePaneClosure15x10x1(selected)),
                    )
                }
            }
            Text(
                text = event.displayTitle(),
                color = LiveColors.fg,
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = 4.dp),
            )
            // The status turns red only while the event is on air.
            Text(status, color = if (event.isOnAir(now)) LiveColors.liveRed else LiveColors.fgDim, fontSize = 13.sp, modifier = Modifier.padding(top = 2.dp))
            Row(
                modifier = Modifier.padding(vertical = 12.dp).horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // One pill per follow option; its label reads following or follow before the name,
                // depending on whether its key is followed.
                event.followOptions().forEach { follow ->
                    val following = follow.key in followed
                    SportsPill(
                        label = if (following) "${stringResource(R.string.sports_following)} ${follow.name}" else "${stringResource(R.string.sports_follow)} ${follow.name}",
                        icon = SportsRailTeamsIcon,
                        selected = following,
                        compact = true,
                        modifier = Modifier.testTag("sports-follow-${follow.name}"),
                        onClick = { onToggleFollow(follow) },
                    )
                }
                // The reminder pill is offered only before the start, as on the hero.
                if (event.programme.startUtcMillis > now) {
                    SportsPill(
                        label = stringResource(if (reminded) R.string.sports_reminder_on else R.string.sports_remind_me),
                        icon = Icons.Default.NotificationsActive,
                        selected = reminded,
                        compact = true,
                        modifier = Modifier.testTag("sports-remind"),
                        onClick = { onToggleReminder(event, !reminded) },
                    )
                }
            }
            // The channel row content is rebuilt when any of its inputs change; besides the list,
            // it gets initialFocus and selected.
            val channelRow = remember(sourceChannels, touch, canOpenChannel, event, possibleIds, onPlayFromEvent, onPlay, providerNames, rememberedId) {
                SportsGuidePaneSportsGuidePaneLambdaInlinedItemsIndexedClosure121x14x10x7x0x3(
                    sourceChannels, touch, initialFocus, canOpenChannel, event, possibleIds, onPlayFromEvent,
                    sourceChannels, onPlay, providerNames, rememberedId, selected,
                )
            }
            // The add-on row content is rebuilt on the same terms, with the groups, the resolver,
            // the play callback and the open flag.
            val addonRow = remember(addonGroups, canOpenChannel, resolveAddon, sourceChannels, onPlayAddon, now) {
                SportsGuidePaneSportsGuidePaneLambdaInlinedItemsClosure121x14x10x7x0x3(
                    addonGroups, canOpenChannel, resolveAddon, sourceChannels, addonGroups, initialFocus, onPlayAddon,
                    now, selected,
                )
            }
            // Read here and captured by the items: this file's composable singletons are the ones ComposableSingletons.kt declares.
            val channelsTitle = stringResource(R.string.live_sports_channels)
            val addonsTitle = stringResource(R.string.live_sports_addon_sources)
            LazyColumn(modifier = Modifier.weight(1f)) {
                // Channel items are keyed "channel-<id>", and distinctBy above keeps the ids
                // unique.
                if (sourceChannels.isNotEmpty()) {
                    item(key = "channels-title") { GameInfoTitle(channelsTitle) }
                    items(
                        sourceChannels.size,
                        SportsGuidePaneSportsGuidePaneLambdaInlinedItemsIndexedClosure121x14x10x7x0x1(
                            { _, channel -> "channel-${channel.id}" }, sourceChannels,
                        ),
                        SportsGuidePaneSportsGuidePaneLambdaInlinedItemsIndexedClosure121x14x10x7x0x2(sourceChannels),
                    ) { index -> channelRow(this, index) }
                }
                if (addonGroups.isNotEmpty()) {
                    item(key = "addons-title") { GameInfoTitle(addonsTitle) }
                    // Add-on groups are keyed by their first source's installation, which every
                    // source in the group shares.
                    items(
                        addonGroups.size,
                        SportsGuidePaneSportsGuidePaneLambdaInlinedItemsClosure121x14x10x7x0x1(
                            { group -> "addon-${group.first().installation}" }, addonGroups,
                        ),
                        SportsGuidePaneSportsGuidePaneLambdaInlinedItemsClosure121x14x10x7x0x2({ "sports-addon" }, addonGroups),
                    ) { index -> addonRow(this, index) }
                }
                // With nothing to list, the message takes initialFocus and is focusable, so the
                // sheet still has a first focus target.
                if (sourceChannels.isEmpty() && addonGroups.isEmpty()) {
                    item(key = "none") {
                        Text(
                            text = stringResource(R.string.live_sports_no_matching_channels),
                            color = LiveColors.fgDim,
                            fontSize = 13.sp,
                            modifier = Modifier.focusRequester(initialFocus).focusable().padding(vertical = 12.dp),
                        )
                    }
                }
            }
        }
    }
}
