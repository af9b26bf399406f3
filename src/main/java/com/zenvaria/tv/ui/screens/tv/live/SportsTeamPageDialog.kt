/*
 * Shows a dialog of followed teams and, for the selected team, a page with its upcoming games,
 * recent results and a league table. The dialog keeps only follows whose kind is "team" and holds
 * the current selection. SportsTeamPageBody loads that team's page through SportsTeamPages after a
 * short delay, then crossfades between loading, missing and ready views. Touch devices get a chip
 * row above a vertically scrolling stacked page. Other devices get a focusable side list, where
 * moving focus also selects, beside a two-column page. resultColor, SportsTeamMarkView and
 * SportsTableRow are the shared building blocks for the header, result cards, fixture rows and
 * standings rows.
 */
package com.zenvaria.tv.ui.screens.tv.live

import android.text.format.DateFormat
import android.view.WindowManager
import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.SportsFollow
import com.zenvaria.tv.data.model.SportsTeamGame
import com.zenvaria.tv.data.model.SportsTeamPage
import com.zenvaria.tv.data.model.SportsTeamStanding
import com.zenvaria.tv.data.model.aroundTeam
import com.zenvaria.tv.data.repository.SportsTeamPages
import com.zenvaria.tv.util.LocalDeviceType
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.delay

/**
 * Result palette used by resultColor: green for "W", red for "L", grey for every other value,
 * including null.
 */
private val WinGreen = Color(0xFF34C759)
private val DrawGrey = Color(0xFF8E8E93)
private val LossRed = Color(0xFFFF453A)
/**
 * Top-level value, so it is built once with whatever the default locale is when this file's class
 * first loads; later locale changes are not picked up here.
 */
private val dayFormat = DateTimeFormatter.ofPattern("EEE d MMM", Locale.getDefault())

/**
 * Entry point for the team pages dialog; onDismiss runs for the platform dismiss request and for a
 * click on the empty-state message.
 */
@Composable
fun SportsTeamPagesDialog(
    follows: List<SportsFollow>,
    onDismiss: () -> Unit
) {
    val touchDevice = LocalDeviceType.current.isTouchDevice
    // Keyed on follows, so the filtered list is rebuilt only when the caller passes a different
    // list.
    val teams = remember(follows) { follows.filter { it.kind == "team" } }
    // Keyed on teams, so a new team list resets the selection to its first entry. With no teams,
    // the selection is null and neither body is drawn.
    var selected by remember(teams) { mutableStateOf(teams.firstOrNull()) }

    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        val dialogView = LocalView.current
        // The dialog's content view sits under a parent that provides its window; when that lookup
        // fails, the dim settings below are skipped.
        val dialogWindow = (dialogView.parent as? DialogWindowProvider)?.window
        // Applied after every successful composition, so the dim flag and the 0.72 amount are
        // reapplied if the window resets them.
        SideEffect {
            dialogWindow?.apply {
                addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                setDimAmount(0.72f)
            }
        }
        // Drives the panel's fade-in and slide-up
        val scale = remember { Animatable(0f) }
        // Its only key is Unit, so it starts once when the dialog content first composes and is
        // given the scale animatable that the graphics layer reads.
        LaunchedEffect(Unit, SportsTeamPageDialogSportsTeamPagesDialogClosure1x2x1(scale))
        val focus = remember { FocusRequester() }
        // Also keyed on Unit and given the device type and the shared focus requester. Every
        // branch below attaches that requester to something, so there is always a target for it.
        LaunchedEffect(Unit, SportsTeamPageDialogSportsTeamPagesDialogClosure1x3x1(touchDevice, focus))

        Box(
            modifier = Modifier
                .graphicsLayer {
                    // Both values come from scale. At 0.5 the panel is half opaque and sits 10dp
                    // below its resting place; at 1 it is fully opaque with no offset.
                    this.alpha = scale.value
                    // Converted to pixels inside the layer block, so the offset follows the screen
                    // density.
                    this.translationY = (1f - scale.value) * 20.dp.toPx()
                }
                .fillMaxWidth(if (touchDevice) 0.96f else 0.92f)
                .fillMaxHeight(if (touchDevice) 0.92f else 0.90f)
                .widthIn(max = 1100.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(Brush.verticalGradient(listOf(Color(0xFF181C20), Color(0xFF0C0E10))))
                .border(1.dp, Color.White.copy(alpha = 0.10f), RoundedCornerShape(20.dp))
                .testTag("sports-team-pages")
        ) {
            // Empty state. The message carries the focus requester and dismisses on click, so a
            // remote user can still close the dialog.
            if (teams.isEmpty()) {
                Text(
                    text = stringResource(R.string.sports_team_none),
                    color = LiveColors.fgDim,
                    fontSize = 15.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(32.dp)
                        .widthIn(max = 420.dp)
                        .focusRequester(focus)
                        .clickable(onClick = onDismiss)
                )
            } else if (touchDevice) {
                // Touch layout: the chip row takes its natural height, and the weighted box below
                // takes all remaining height for the scrolling page.
                Column(modifier = Modifier.fillMaxSize()) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .horizontalScroll(rememberScrollState())
                            .padding(horizontal = 14.dp, vertical = 12.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Chips are matched to the selection by key, not by identity, so an equal
                        // follow from a rebuilt list still shows as selected.
                        teams.forEach { follow ->
                            SportsTeamChip(
                                follow = follow,
                                selected = follow.key == selected?.key,
                                onClick = { selected = follow }
                            )
                        }
                    }
                    // Only one body is composed at a time. Changing the selection swaps the
                    // follow, and the body's key-based state starts over at loading.
                    selected?.let { follow ->
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxWidth()
                                .verticalScroll(rememberScrollState())
                                .padding(horizontal = 16.dp)
                        ) {
                            // stacked = true puts upcoming games, results and a 10-row table in
                            // one column.
                            SportsTeamPageBody(follow, stacked = true)
                        }
                    }
                }
            } else {
                // Non-touch layout: a fixed 250dp list on the left, with the selected page filling
                // the rest of the row.
                Row(modifier = Modifier.fillMaxSize()) {
                    LazyColumn(
                        modifier = Modifier
                            .width(250.dp)
                            .fillMaxHeight()
                            .background(Color.Black.copy(alpha = 0.22f)),
                        contentPadding = PaddingValues(10.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // A leading spacer item adds 4dp above the first team, on top of the
                        // content padding.
                        item { Spacer(Modifier.height(4.dp)) }
                        // Item keys come from follow.key, so keys must be unique within teams,
                        // because LazyColumn rejects duplicate keys.
                        itemsIndexed(teams, key = { _, follow -> follow.key }) { _, follow ->
                            SportsTeamListItem(
                                follow = follow,
                                selected = selected?.key == follow.key,
                                modifier = Modifier.focusRequester(focus),
                                onClick = { selected = follow }
                            )
                        }
                    }
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .padding(horizontal = 26.dp, vertical = 22.dp)
                    ) {
                        // stacked = false gives the two-column arrangement. The list is scrolled
                        // by LazyColumn; this box does not scroll.
                        selected?.let { SportsTeamPageBody(it, stacked = false) }
                    }
                }
            }
        }
    }
}

/**
 * Pill-shaped selector used only in the touch layout; selected chips swap to a white fill with
 * dark text.
 */
@Composable
private fun SportsTeamChip(
    follow: SportsFollow,
    selected: Boolean,
    onClick: () -> Unit
) {
    // Uses no badge URL, only the name and the sport parsed from the follow, so the chip shows
    // whatever fallback mark that resolves to.
    val mark by rememberSportsTeamMark(follow.name, null, guideSport(follow))
    Row(
        modifier = Modifier
            .height(40.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(if (selected) Color.White else Color.White.copy(alpha = 0.08f))
            .clickable(onClick = onClick)
            .padding(start = 6.dp, end = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        SportsTeamMarkView(follow.name, mark, 28.dp)
        Text(
            text = follow.name,
            modifier = Modifier.padding(start = 8.dp),
            color = if (selected) Color(0xFF0B0B0D) else LiveColors.fg,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1
        )
    }
}

/**
 * Row for the side list on non-touch devices; internal, so other files in the module may reuse it.
 */
@Composable
internal fun SportsTeamListItem(
    follow: SportsFollow,
    selected: Boolean,
    modifier: Modifier,
    onClick: () -> Unit
) {
    var focused by remember { mutableStateOf(false) }
    // Focus takes priority over selection: focused is solid white, selected-but-unfocused is a
    // faint tint, anything else is transparent. Colour changes animate over 120ms.
    val background by animateColorAsState(
        targetValue = when {
            focused -> Color.White
            selected -> Color.White.copy(alpha = 0.10f)
            else -> Color.Transparent
        },
        animationSpec = tween(120),
        label = "sports-team-item"
    )
    val mark by rememberSportsTeamMark(follow.name, null, guideSport(follow))
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(54.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(background)
            .onFocusChanged {
                // Tracked locally only to drive the colours; the selection itself lives in the
                // dialog.
                focused = it.isFocused
                // Gaining focus also selects the team, so scrolling through the list with a D-pad
                // changes the loaded page. The 180ms delay in SportsTeamPageBody keeps quick
                // passes from starting a load on every row.
                if (it.isFocused) onClick()
            }
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp)
            .testTag("sports-team-item"),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 34dp mark to fit the 54dp row with its padding.
        SportsTeamMarkView(follow.name, mark, 34.dp)
        Column(
            modifier = Modifier
                .padding(start = 10.dp)
                .weight(1f)
        ) {
            Text(
                text = follow.name,
                color = if (focused) Color(0xFF0B0B0D) else LiveColors.fg,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 17.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The sport subtitle appears only when sportKey parses to a GuideSport; otherwise the
            // row shows just the name.
            guideSport(follow)?.let {
                Text(
                    text = it.title,
                    color = if (focused) Color(0xFF3A3A40) else LiveColors.fgMute,
                    fontSize = 11.sp,
                    lineHeight = 13.sp,
                    maxLines = 1
                )
            }
        }
    }
}

/**
 * Loads and shows one team's page. The state is keyed by follow.key, so each new team starts from
 * Loading, not from the previous team's page.
 */
@Composable
private fun SportsTeamPageBody(follow: SportsFollow, stacked: Boolean) {
    // TeamPageState has three cases here: Loading, Missing and Ready holding a page.
    var state by remember(follow.key) { mutableStateOf<TeamPageState>(TeamPageState.Loading) }
    LaunchedEffect(follow.key) {
        // Stays null if the load throws, which turns a failure into the missing state below.
        var page: SportsTeamPage? = null
        try {
            // Short debounce: a new key cancels this effect before the load starts.
            delay(180)
            page = SportsTeamPages.load(follow.name, follow.sportKey)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so a superseded effect stops quietly and never writes
            // Missing over the next team's state.
            throw e
        } catch (e: Exception) {
            // A failed load falls through to the missing state.
        }
        // A page that loads but reports found = false is treated the same as a failure.
        state = if (page != null && page.found) TeamPageState.Ready(page) else TeamPageState.Missing
    }

    // Crossfades over 200ms whenever the state changes. A switch between two Ready pages also
    // fades, because the states compare as different values.
    Crossfade(
        targetState = state,
        animationSpec = tween(200),
        label = "sports-team-page"
    ) { pageState ->
        when (pageState) {
            TeamPageState.Loading -> SportsTeamPageLoading(follow)
            TeamPageState.Missing -> SportsTeamPageMissing(follow)
            is TeamPageState.Ready -> SportsTeamPageReady(follow, pageState.page, stacked)
        }
    }
}

@Composable
private fun SportsTeamPageLoading(follow: SportsFollow) {
    Column {
        // Header without a page, so it shows only the follow's name, its fallback mark and its
        // sport title.
        SportsTeamHeader(follow, null)
        Text(
            text = stringResource(R.string.sports_team_loading),
            color = LiveColors.fgMute,
            fontSize = 13.sp,
            modifier = Modifier.padding(top = 18.dp)
        )
    }
}

@Composable
private fun SportsTeamPageMissing(follow: SportsFollow) {
    Column {
        // Same page-less header as the loading view, so switching between the two only changes the
        // message below.
        SportsTeamHeader(follow, null)
        Text(
            text = stringResource(R.string.sports_team_notfound),
            color = LiveColors.fgDim,
            fontSize = 14.sp,
            modifier = Modifier.padding(top = 18.dp)
        )
    }
}

/**
 * Lays out a loaded page. Stacked mode shows three sections in one column with a 10-row table;
 * side-by-side mode uses a slightly wider left column for fixtures and results and an 8-row table
 * on the right.
 */
@Composable
private fun SportsTeamPageReady(follow: SportsFollow, page: SportsTeamPage, stacked: Boolean) {
    Column(modifier = Modifier.testTag("sports-team-page")) {
        SportsTeamHeader(follow, page)
        Spacer(Modifier.height(18.dp))

        // Results and table sections return early when their lists are empty, so their spacers can
        // leave gaps with nothing between them.
        if (stacked) {
            SportsTeamUpcoming(page)
            Spacer(Modifier.height(18.dp))
            SportsTeamResults(page)
            Spacer(Modifier.height(18.dp))
            // Ten rows in the stacked layout, against eight in the two-column layout below.
            SportsTeamTable(page, take = 10)
            Spacer(Modifier.height(24.dp))
        } else {
            Row(
                horizontalArrangement = Arrangement.spacedBy(24.dp),
                verticalAlignment = Alignment.Top
            ) {
                Column(
                    modifier = Modifier.weight(1.08f),
                    verticalArrangement = Arrangement.Top
                ) {
                    SportsTeamUpcoming(page)
                    Spacer(Modifier.height(16.dp))
                    SportsTeamResults(page)
                }
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top
                ) {
                    SportsTeamTable(page, take = 8)
                }
            }
        }
    }
}

/**
 * Shared header for every page state; page is null while loading or missing, and each field then
 * falls back to data from the follow.
 */
@Composable
private fun SportsTeamHeader(follow: SportsFollow, page: SportsTeamPage?) {
    // When a page is loaded its badge URL is offered as the mark; otherwise the mark falls back to
    // the name and the sport alone.
    val mark by rememberSportsTeamMark(follow.name, page?.badge, guideSport(follow))
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier
                .size(92.dp)
                .drawWithCache {
                    // Built once per size in the cache block. The radius is 62% of the shorter
                    // side, so on the 92dp box the glow fades out about 57dp from the centre.
                    val glow = Brush.radialGradient(
                        listOf(Color.White.copy(alpha = 0.16f), Color.Transparent),
                        radius = size.minDimension * 0.62f
                    )
                    onDrawBehind { drawRect(glow) }
                },
            contentAlignment = Alignment.Center
        ) {
            // The 76dp mark sits inside the 92dp glow box, which leaves 8dp of halo on each side.
            SportsTeamMarkView(follow.name, mark, 76.dp)
        }
        Column(
            modifier = Modifier
                .padding(start = 16.dp)
                .weight(1f)
        ) {
            Text(
                text = page?.name ?: follow.name,
                color = LiveColors.fg,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 32.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // Joins the league and country that are present with a middle dot, for example "Serie
            // A · Italy". When both are null the join is empty and the sport title is used
            // instead.
            val meta = listOfNotNull(page?.league, page?.country).joinToString(" \u00b7 ")
                .ifBlank { guideSport(follow)?.title.orEmpty() }
            // If neither the page nor the sport yields any text, the meta line is left out
            // entirely.
            if (meta.isNotBlank()) {
                Text(
                    text = meta,
                    color = LiveColors.fgDim,
                    fontSize = 14.sp,
                    lineHeight = 18.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 2.dp)
                )
            }
            // The stat pills and form row appear only for a loaded page.
            if (page != null) {
                Row(
                    modifier = Modifier.padding(top = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    page.position?.let { position ->
                        SportsTeamStat(stringResource(R.string.sports_team_position), "#${position.rank}")
                        position.points?.let {
                            // Points are shown as a whole number, so a value like 42.0 becomes
                            // "42".
                            SportsTeamStat(stringResource(R.string.sports_team_points), it.toInt().toString())
                        }
                    }
                    if (page.form.isNotEmpty()) {
                        Row(
                            modifier = Modifier.padding(start = 4.dp),
                            horizontalArrangement = Arrangement.spacedBy(4.dp)
                        ) {
                            // One 24dp tile per entry in the page's form list, in list order.
                            page.form.forEach { SportsResultTile(it, 24.dp) }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Small bordered pill pairing an uppercased label with a bold value, used for rank and points.
 */
@Composable
private fun SportsTeamStat(label: String, value: String) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(Color.White.copy(alpha = 0.08f))
            .border(1.dp, Color.White.copy(alpha = 0.08f), RoundedCornerShape(8.dp))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label.uppercase(Locale.getDefault()),
            color = LiveColors.fgMute,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.8.sp
        )
        Text(
            text = value,
            color = LiveColors.fg,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(start = 6.dp)
        )
    }
}

/**
 * Muted uppercase heading with 8dp space below, shared by every section.
 */
@Composable
private fun SportsTeamSectionTitle(text: String) {
    Text(
        text = text.uppercase(Locale.getDefault()),
        color = LiveColors.fgMute,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 1.2.sp,
        modifier = Modifier.padding(bottom = 8.dp)
    )
}

/**
 * Hidden completely, title included, when there are no past games.
 */
@Composable
private fun SportsTeamResults(page: SportsTeamPage) {
    if (page.last.isEmpty()) return
    SportsTeamSectionTitle(stringResource(R.string.sports_team_results))
    // Parsed with GuideSport.fromText and remembered per sport text; it is passed to each card so
    // opponent marks can fall back on the sport.
    val sport = remember(page.sport) { page.sport?.let { GuideSport.fromText(it) } }
    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Takes the first five entries of last and reverses them, so the first entry ends up
        // rightmost. Each card gets weight 1, so the cards share the row width equally.
        page.last.take(5).reversed().forEach { game ->
            SportsResultCard(game, sport, Modifier.weight(1f))
        }
    }
}

/**
 * Compact card for one finished game: opponent mark, score from this team's side, and a coloured
 * result letter and bottom bar.
 */
@Composable
private fun SportsResultCard(game: SportsTeamGame, sport: GuideSport?, modifier: Modifier) {
    val mark by rememberSportsTeamMark(game.opponent, game.opponentBadge, sport)
    // Scores are reordered so this team comes first. For an away game with homeScore 2 and
    // awayScore 1, ours is 1 and theirs is 2, which shows "1–2".
    val ours = if (game.home) game.homeScore else game.awayScore
    val theirs = if (game.home) game.awayScore else game.homeScore
    Column(
        modifier = modifier
            .height(84.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White.copy(alpha = 0.05f))
            .drawWithCache {
                // Result-coloured bar along the bottom edge
                val barHeight = 3.dp.toPx()
                // Read inside the cache block, so the colour is recomputed only when the block is
                // invalidated.
                val color = resultColor(game.result)
                onDrawBehind {
                    drawRect(
                        color,
                        topLeft = Offset(0f, size.height - barHeight),
                        size = Size(size.width, barHeight)
                    )
                }
            }
            .padding(vertical = 8.dp)
            .testTag("sports-team-result"),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        SportsTeamMarkView(game.opponent, mark, 30.dp)
        // If either score is missing, a single dash is shown instead of a partial score.
        val score = if (ours != null && theirs != null) "$ours\u2013$theirs" else "\u2013"
        Text(
            score,
            color = LiveColors.fg,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 18.sp,
            maxLines = 1
        )
        // A null result shows empty text, but resultColor still gives it the grey draw colour.
        Text(
            text = game.result ?: "",
            color = resultColor(game.result),
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 12.sp
        )
    }
}

/**
 * Unlike results and the table, this section always shows its title and falls back to a "no games"
 * message when next is empty.
 */
@Composable
private fun SportsTeamUpcoming(page: SportsTeamPage) {
    SportsTeamSectionTitle(stringResource(R.string.sports_team_upcoming))
    if (page.next.isEmpty()) {
        Text(stringResource(R.string.sports_team_nogames), color = LiveColors.fgDim, fontSize = 13.sp)
        return
    }
    // Remembered without keys, so the system zone is read once per composition of this section.
    val zone = remember { ZoneId.systemDefault() }
    val timeFormat = rememberTimeFormat()
    val sport = remember(page.sport) { page.sport?.let { GuideSport.fromText(it) } }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // At most five fixtures are shown; index 0 gets a brighter fill and a border to mark the
        // next game.
        page.next.take(5).forEachIndexed { index, game ->
            val zoned = Instant.ofEpochMilli(game.startsAt).atZone(zone)
            // Called inside the loop, so each visible fixture keeps its own remembered mark in
            // call order.
            val mark by rememberSportsTeamMark(game.opponent, game.opponentBadge, sport)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.White.copy(alpha = if (index == 0) 0.09f else 0.045f))
                    .then(
                        if (index == 0) {
                            Modifier.border(1.dp, Color.White.copy(alpha = 0.12f), RoundedCornerShape(12.dp))
                        } else {
                            Modifier
                        }
                    )
                    .padding(horizontal = 12.dp)
                    .testTag("sports-team-next"),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Fixed 78dp date column keeps opponent names aligned across rows; the day line
                // uses the file-level dayFormat.
                Column(modifier = Modifier.width(78.dp)) {
                    Text(
                        dayFormat.format(zoned),
                        color = LiveColors.fg,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = 15.sp,
                        maxLines = 1
                    )
                    Text(
                        timeFormat.format(zoned),
                        color = LiveColors.fgMute,
                        fontSize = 11.sp,
                        lineHeight = 14.sp,
                        maxLines = 1
                    )
                }
                SportsTeamMarkView(game.opponent, mark, 30.dp)
                Column(modifier = Modifier.padding(start = 10.dp).weight(1f)) {
                    Text(
                        text = game.opponent,
                        color = LiveColors.fg,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = 17.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // The league line is shown only when the fixture carries one.
                    game.league?.let {
                        Text(
                            it,
                            color = LiveColors.fgMute,
                            fontSize = 11.sp,
                            lineHeight = 13.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
                // Home or away tag, uppercased with the default locale.
                Text(
                    text = stringResource(
                        if (game.home) R.string.sports_team_home else R.string.sports_team_away
                    ).uppercase(Locale.getDefault()),
                    color = LiveColors.fgDim,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 0.8.sp,
                    modifier = Modifier
                        .clip(RoundedCornerShape(5.dp))
                        .background(Color.White.copy(alpha = 0.08f))
                        .padding(horizontal = 6.dp, vertical = 2.dp)
                )
            }
        }
    }
}

/**
 * Hidden completely when there are no standings. take is forwarded to aroundTeam, which picks the
 * rows to show.
 */
@Composable
private fun SportsTeamTable(page: SportsTeamPage, take: Int) {
    if (page.standings.isEmpty()) return
    // A title supplied by the page overrides the generic standings label.
    val title = page.standingsTitle ?: stringResource(R.string.sports_team_standings)
    SportsTeamSectionTitle(title)
    // Recomputed only when the standings list or the row limit changes.
    val rows = remember(page.standings, take) { aroundTeam(page.standings, take) }
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White.copy(alpha = 0.04f))
            .padding(vertical = 4.dp)
    ) {
        // Header row: name and logo are null, so SportsTableRow puts a spacer where the team name
        // would be and keeps the numeric columns aligned.
        SportsTableRow(
            "#",
            null,
            null,
            stringResource(R.string.sports_team_played),
            stringResource(R.string.sports_team_diff),
            stringResource(R.string.sports_team_points),
            head = true,
            own = false
        )
        rows.forEach { standing ->
            SportsStandingLine(standing)
        }
    }
}

/**
 * Single table line used for both the header (head = true) and team rows. own marks the followed
 * team's row with a gradient, a left marker and bold text.
 */
@Composable
private fun SportsTableRow(
    rank: String,
    name: String?,
    logo: String?,
    played: String,
    diff: String,
    points: String,
    head: Boolean,
    own: Boolean
) {
    val color = if (head) LiveColors.fgMute else LiveColors.fgDim
    val strong = if (head) LiveColors.fgMute else LiveColors.fg
    // Header cells and the highlighted row are bold; other rows use medium weight. The points
    // column is always bold.
    val weight = if (head || own) FontWeight.Bold else FontWeight.Medium
    var modifier = Modifier
        .fillMaxWidth()
        .height(if (head) 26.dp else 32.dp)
    if (own) {
        // The gradient is added before the padding, so it fills the row edge to edge.
        modifier = modifier.background(
            Brush.horizontalGradient(
                listOf(Color.White.copy(alpha = 0.16f), Color.White.copy(alpha = 0.06f))
            )
        )
    }
    modifier = modifier
        .drawWithCache {
            // White marker along the left edge of the team's own row
            val width = 3.dp.toPx()
            // The lambda runs for every row but draws the 3dp white marker only on the own row, at
            // the unpadded left edge.
            onDrawBehind {
                if (own) drawRect(Color.White, size = Size(width, size.height))
            }
        }
        .padding(horizontal = 12.dp)
        .then(if (own) Modifier.testTag("sports-team-table-own") else Modifier)
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        val fontSize = if (head) 10.sp else 13.sp
        // Fixed widths of 26, 34, 42 and 40dp keep the rank, played, difference and points columns
        // lined up between the header and the rows.
        Text(rank, modifier = Modifier.width(26.dp), color = color, fontSize = fontSize, fontWeight = weight, maxLines = 1)
        if (name != null) {
            // The 20dp badge is given 56 as its last argument.
            SportsTeamBadge(name, logo, 20.dp, 56)
            Text(
                text = name,
                modifier = Modifier.padding(start = 8.dp).weight(1f),
                color = strong,
                fontSize = fontSize,
                fontWeight = weight,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        } else {
            Spacer(Modifier.weight(1f))
        }
        Text(played, modifier = Modifier.width(34.dp), color = color, fontSize = fontSize, fontWeight = weight, textAlign = TextAlign.End, maxLines = 1)
        Text(diff, modifier = Modifier.width(42.dp), color = color, fontSize = fontSize, fontWeight = weight, textAlign = TextAlign.End, maxLines = 1)
        Text(points, modifier = Modifier.width(40.dp), color = strong, fontSize = fontSize, fontWeight = FontWeight.Bold, textAlign = TextAlign.End, maxLines = 1)
    }
}

/**
 * Renders a resolved mark. Badges go to SportsTeamBadge, flags are drawn as emoji text, and None
 * becomes a badge with no URL.
 */
@Composable
private fun SportsTeamMarkView(name: String, mark: SportsTeamMark, size: Dp) {
    when (mark) {
        is SportsTeamMark.Badge -> SportsTeamBadge(name, mark.url, size, (size.value * 2.5f).toInt())
        is SportsTeamMark.Flag -> Box(modifier = Modifier.size(size), contentAlignment = Alignment.Center) {
            // The emoji is sized at 80% of the box, converted from dp to sp with the current
            // density, so it fits regardless of font scale.
            val fontSize = with(LocalDensity.current) { (size * 0.8f).toSp() }
            Text(
                text = mark.emoji,
                fontSize = fontSize,
                lineHeight = fontSize,
                softWrap = false,
                maxLines = 1
            )
        }
        // No URL, with 64 as the last argument, whatever the requested size.
        SportsTeamMark.None -> SportsTeamBadge(name, null, size, 64)
    }
}

/**
 * Square tile with the result letter on the result colour. The font is 46% of the tile size, so a
 * 24dp tile gives about 11sp text.
 */
@Composable
private fun SportsResultTile(result: String, size: Dp) {
    Box(
        modifier = Modifier
            .size(size)
            .clip(RoundedCornerShape(6.dp))
            .background(resultColor(result)),
        contentAlignment = Alignment.Center
    ) {
        Text(
            result,
            color = Color.White,
            fontSize = (size.value * 0.46f).sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    }
}

/**
 * The pattern follows the device's 24-hour setting: "HH:mm" gives 18:05, "h:mm a" gives 6:05 PM.
 */
@Composable
private fun rememberTimeFormat(): DateTimeFormatter {
    val context = LocalContext.current
    // Remembered with no keys, so a change to the 24-hour setting shows only once this composable
    // leaves and re-enters composition.
    return remember {
        val pattern = if (DateFormat.is24HourFormat(context)) "HH:mm" else "h:mm a"
        DateTimeFormatter.ofPattern(pattern, Locale.getDefault())
    }
}

/**
 * Converts one standing into table text; each missing number is shown as an en dash.
 */
@Composable
private fun SportsStandingLine(standing: SportsTeamStanding) {
    // Positive differences get an explicit plus sign: 3 becomes "+3", -2 stays "-2", 0 stays "0".
    // toInt truncates fractional values.
    val diff = standing.difference?.toInt()?.let { v -> if (v > 0) "+$v" else "$v" } ?: "\u2013"
    SportsTableRow(
        rank = standing.rank.toString(),
        name = standing.team,
        logo = standing.badge,
        played = standing.played?.toString() ?: "\u2013",
        diff = diff,
        points = standing.points?.toString() ?: "\u2013",
        head = false,
        own = standing.highlight
    )
}

/**
 * Only the exact strings "W" and "L" get their own colours; "D", null and anything else are grey.
 */
private fun resultColor(result: String?): Color = when (result) {
    "W" -> WinGreen
    "L" -> LossRed
    else -> DrawGrey
}

/**
 * sportKey must match a GuideSport constant name exactly. A null key, or a name valueOf rejects,
 * gives null instead of an exception.
 */
private fun guideSport(follow: SportsFollow): GuideSport? =
    follow.sportKey?.let { value -> runCatching { GuideSport.valueOf(value) }.getOrNull() }
