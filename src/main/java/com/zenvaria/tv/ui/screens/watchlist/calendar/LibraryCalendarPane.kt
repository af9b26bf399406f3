/*
 * Draws the library's release calendar from ReleaseCalendarViewModel state: a row of month
 * buttons, a Monday-first grid of day cells and a lazy row of release cards for the picked day.
 * LibraryCalendarPane collects the state and keeps one FocusRequester for each day of the shown
 * month, plus one for the month button and one for the first card. It hands these to MonthGrid and
 * DayCell, whose key handlers can then move focus between days, the header and the releases. Picks
 * and month changes go back to the view model, whose updated state recomposes the pane, and the
 * pane tells the view model when it enters and leaves the screen.
 */
package com.zenvaria.tv.ui.screens.watchlist.calendar

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.Text
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.CalendarRelease
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.ui.screens.watchlist.OledControl
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale

/** The day picked when the calendar first shows: today. */
fun initialSelectedDate(): LocalDate = LocalDate.now()

/** The month shown when the calendar first shows: this month. */
fun initialVisibleMonth(): YearMonth = YearMonth.now()

/** The key of a release card in the day's row. */
fun calendarReleaseKey(index: Int, release: CalendarRelease): Any =
    "${release.media.mediaType}:${release.media.id}:${release.season}:${release.episode}:${release.airDate}:$index"

/**
 * The release calendar inside the library: the month's days (a dot where something is released),
 * and the releases of the picked day below. On TV the arrows move by day and week, Up from the
 * first week reaches the month buttons and Enter (or Down from the last week) opens the day's row.
 */
@Composable
fun LibraryCalendarPane(
    viewModel: ReleaseCalendarViewModel,
    compact: Boolean,
    onOpenDetails: (MediaType, Int) -> Unit,
    modifier: Modifier = Modifier,
    onOpenRelease: ((CalendarRelease) -> Unit)? = null,
) {
    // Collected with lifecycle awareness, so updates pause while the owner is below STARTED; each
    // new state recomposes the whole pane.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // The first configured locale names months and weekdays; the default locale covers an empty
    // locale list.
    val locale = LocalConfiguration.current.locales[0] ?: Locale.getDefault()
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val monthButton = remember { FocusRequester() }
    val firstRelease = remember { FocusRequester() }
    // Rebuilt only when the month changes, with one requester per day: a 30-day month gets keys
    // for day 1 to day 30. MonthGrid looks every cell up with getValue, so the map must cover each
    // day of the month it draws, which holds because both come from state.month.
    val requesters = remember(state.month) {
        (1..state.month.lengthOfMonth()).associate { state.month.atDay(it) to FocusRequester() }
    }
    // Handed to the key handlers as a State, so a handler reads the month that is current when the
    // key arrives, not the month of the composition that built it.
    val currentMonth = rememberUpdatedState(state.month)
    val selectedReleases = state.releasesOn(state.selectedDate)
    // Kept in updated state so the handler sees the latest selectedReleases. It focuses the first
    // card only when the picked day has releases, since only then does the row with that requester
    // exist; runCatching absorbs the exception requestFocus throws for a requester that is not
    // attached.
    val openSelectedDay = rememberUpdatedState<() -> Unit> {
        if (selectedReleases.isNotEmpty()) runCatching { firstRelease.requestFocus() }
    }
    // Air dates as strings, recomputed only when the release list changes. Cells test membership
    // with LocalDate.toString, so a dot appears only when airDate uses that same ISO form.
    val releaseDays = remember(state.releases) { state.releases.mapTo(HashSet()) { it.airDate } }

    // Keyed on the view model. Marking the calendar visible may start a load there, and disposing
    // marks it hidden again.
    DisposableEffect(viewModel) {
        viewModel.onCalendarVisible(true)
        onDispose { viewModel.onCalendarVisible(false) }
    }

    BoxWithConstraints(modifier = modifier.fillMaxSize().testTag("library-calendar")) {
        // The constraint scope is captured here and passed to the release cards' item content.
        val boxScope = this
        Column(modifier = Modifier.fillMaxSize()) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Moves back one month; the view model keeps the picked day only if it falls in
                // that month, otherwise picks day 1, and then reloads.
                OledControl(
                    label = stringResource(R.string.calendar_previous_month),
                    compact = true,
                    onClick = { viewModel.showMonth(state.month.minusMonths(1)) }
                )
                // Shows the standalone month name and year in the locale. Clicking jumps to today,
                // which also switches the month when today lies in another one.
                OledControl(
                    label = state.month.atDay(1).format(DateTimeFormatter.ofPattern("LLLL yyyy", locale)),
                    modifier = Modifier.focusRequester(monthButton),
                    selected = true,
                    onClick = { viewModel.selectDate(LocalDate.now()) }
                )
                OledControl(
                    label = stringResource(R.string.calendar_next_month),
                    compact = true,
                    onClick = { viewModel.showMonth(state.month.plusMonths(1)) }
                )
                // A forced reload skips the cached preview and the reused watchlists.
                OledControl(label = stringResource(R.string.calendar_refresh), compact = true, onClick = { viewModel.reload(true) })
            }
            Spacer(Modifier.height(10.dp))
            // Each cell's key handler is built from the right-to-left flag, the day-opening
            // action, selectAndFocus, the cell's date, the current month state and the month
            // button's requester. A click on a cell only selects its date.
            MonthGrid(
                month = state.month,
                selected = state.selectedDate,
                releaseDays = releaseDays,
                locale = locale,
                requesters = requesters,
                cellKeys = { date ->
                    LibraryCalendarPaneLibraryCalendarPaneClosure4x1x4x1x1x1x1x2(
                        isRtl, openSelectedDay, { next -> selectAndFocus(viewModel, requesters, next) }, date, currentMonth, monthButton
                    )
                },
                onPick = { date -> viewModel.selectDate(date) }
            )
            Spacer(Modifier.height(12.dp))
            Text(
                text = when {
                    state.isLoading && state.releases.isEmpty() -> stringResource(R.string.calendar_loading)
                    // With sources known, none of them counted and no load running, the month
                    // holds nothing at all; this case shows the same text as an empty day.
                    state.sources.isNotEmpty() && state.sources.all { viewModel.countForSource(it.id) == 0 } && !state.isLoading &&
                        state.releases.isEmpty() -> stringResource(R.string.calendar_empty_day)
                    selectedReleases.isEmpty() -> stringResource(R.string.calendar_empty_day)
                    else -> stringResource(R.string.calendar_releases)
                },
                color = Color.White.copy(alpha = 0.75f),
                fontSize = 14.sp
            )
            // The row exists only when the picked day has releases, which matches the guard in
            // openSelectedDay.
            if (selectedReleases.isNotEmpty()) {
                LazyRow(
                    modifier = Modifier.padding(top = 8.dp).testTag("calendar-releases"),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // The item content is built once per row scope from the releases, the state,
                    // the layout values, the focus requesters and both open callbacks; each item
                    // calls it with its index.
                    val content = LibraryCalendarPaneLibraryCalendarPaneLambdaInlinedItemsIndexedClosure18x0x5x0x3(
                        selectedReleases, state, locale, compact, boxScope, firstRelease, requesters, onOpenRelease, onOpenDetails
                    )
                    // calendarReleaseKey ends with the index, so two releases with the same media,
                    // season, episode and day still get distinct keys, as LazyRow requires.
                    items(
                        count = selectedReleases.size,
                        key = LibraryCalendarPaneLibraryCalendarPaneLambdaInlinedItemsIndexedClosure18x0x5x0x1(::calendarReleaseKey, selectedReleases),
                        contentType = LibraryCalendarPaneLibraryCalendarPaneLambdaInlinedItemsIndexedClosure18x0x5x0x2(selectedReleases),
                        itemContent = { index -> content(this, index) }
                    )
                }
            }
        }
    }
}

/**
 * Selects first, which may switch the view model to another month, then focuses the date's cell
 * from the given map. A date missing from that map gets no focus request, and runCatching absorbs
 * the failure of an unattached requester.
 */
private fun selectAndFocus(viewModel: ReleaseCalendarViewModel, requesters: Map<LocalDate, FocusRequester>, date: LocalDate) {
    viewModel.selectDate(date)
    requesters[date]?.let { runCatching { it.requestFocus() } }
}

@Composable
private fun MonthGrid(
    month: YearMonth,
    selected: LocalDate,
    releaseDays: Set<String>,
    locale: Locale,
    requesters: Map<LocalDate, FocusRequester>,
    cellKeys: (LocalDate) -> LibraryCalendarPaneLibraryCalendarPaneClosure4x1x4x1x1x1x1x2,
    onPick: (LocalDate) -> Unit
) {
    // Counts the blank cells before the 1st in a Monday-first week. A month starting on Wednesday
    // (value 3) gives (3 - 1 + 7) % 7 = 2 blanks, one starting on Sunday (value 7) gives 13 % 7 =
    // 6, and one starting on Monday gives 0.
    val leading = (month.atDay(1).dayOfWeek.value - DayOfWeek.MONDAY.value + 7) % 7
    // Blanks come first, then the days, and the last week is not padded. For example, 2 blanks
    // plus 31 days make 33 cells: four full rows and a fifth row of 5.
    val cells: List<LocalDate?> = List(leading) { null } + (1..month.lengthOfMonth()).map { month.atDay(it) }
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // DayOfWeek.entries runs from Monday to Sunday, which matches the grid's columns.
            DayOfWeek.entries.forEach { day ->
                Text(
                    day.getDisplayName(TextStyle.SHORT, locale),
                    color = Color.White.copy(alpha = 0.6f),
                    fontSize = 12.sp,
                    modifier = Modifier.width(CellWidth)
                )
            }
        }
        cells.chunked(7).forEach { week ->
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // Null cells keep the column width but cannot take focus.
                week.forEach { date ->
                    if (date == null) Spacer(Modifier.width(CellWidth)) else DayCell(
                        date, date == selected, date.toString() in releaseDays, requesters.getValue(date), cellKeys(date), onPick
                    )
                }
            }
        }
    }
}

@Composable
private fun DayCell(
    date: LocalDate,
    selected: Boolean,
    hasReleases: Boolean,
    requester: FocusRequester,
    keys: LibraryCalendarPaneLibraryCalendarPaneClosure4x1x4x1x1x1x1x2,
    onPick: (LocalDate) -> Unit
) {
    // Local to the cell and set only by onFocusChanged; it drives the white border.
    var focused by remember { mutableStateOf(false) }
    // The background marks the picked day. Key events go to the cell's handler, whose true result
    // consumes them, and a click only reports the date to onPick.
    Box(
        modifier = Modifier
            .width(CellWidth)
            .height(40.dp)
            .background(if (selected) Color.White.copy(alpha = 0.22f) else Color.White.copy(alpha = 0.06f), RoundedCornerShape(8.dp))
            .border(2.dp, if (focused) Color.White else Color.Transparent, RoundedCornerShape(8.dp))
            .focusRequester(requester)
            .onFocusChanged { focused = it.isFocused }
            .onKeyEvent { keys(it) }
            .clickable { onPick(date) }
            .focusable()
            .padding(6.dp)
    ) {
        // Today's day number is drawn in the accent colour; LocalDate.now() is read again on every
        // recomposition.
        Text(
            date.dayOfMonth.toString(),
            color = if (date == LocalDate.now()) Color(0xFF7FD3FF) else Color.White,
            fontSize = 14.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
        )
        if (hasReleases) {
            // The 6 dp dot is pushed 22 dp down inside the 40 dp cell so it sits under the number.
            Box(
                modifier = Modifier
                    .padding(top = 22.dp)
                    .width(6.dp)
                    .height(6.dp)
                    .background(Color(0xFF7FD3FF), RoundedCornerShape(3.dp))
            )
        }
    }
}

/** A release of the picked day: the title, the episode (or "Release") and the day. */
@Composable
fun CalendarReleaseCard(
    release: CalendarRelease,
    timeZone: ZoneId,
    locale: Locale,
    width: Dp,
    compact: Boolean,
    modifier: Modifier = Modifier,
    onOpen: () -> Unit
) {
    // Focus only changes the card's look. The caller's modifier comes first in the chain, ahead of
    // the card's own size, background and click handling.
    var focused by remember { mutableStateOf(false) }
    Column(
        modifier = modifier
            .width(width)
            .background(Color.White.copy(alpha = if (focused) 0.18f else 0.08f), RoundedCornerShape(10.dp))
            .border(2.dp, if (focused) Color.White else Color.Transparent, RoundedCornerShape(10.dp))
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onOpen)
            .padding(if (compact) 10.dp else 14.dp)
    ) {
        Text(release.media.title, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // An episode reads like "S2 E5 · Pilot"; a null or blank episode title drops both the
        // separator and the title.
        Text(
            if (release.isEpisode) {
                "S${release.season} E${release.episode}" + (release.episodeTitle?.takeIf { it.isNotBlank() }?.let { " · $it" } ?: "")
            } else {
                stringResource(R.string.calendar_release)
            },
            color = Color.White.copy(alpha = 0.8f),
            fontSize = 13.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // Shows the release day in the locale's short form, followed by the short display name of
        // the given time zone.
        Text(
            release.date.format(DateTimeFormatter.ofPattern("EEE d MMM", locale)) + " · " + timeZone.getDisplayName(TextStyle.SHORT, locale),
            color = Color.White.copy(alpha = 0.6f),
            fontSize = 12.sp
        )
    }
}

/**
 * Shared by the weekday labels, the blank spacers and the day cells so the columns line up.
 */
private val CellWidth = 52.dp
