package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.SportsEventArtwork
import com.zenvaria.tv.data.model.SportsFollow
import com.zenvaria.tv.data.model.sportsFollowKey

import kotlinx.coroutines.delay

// Background score alerts for followed teams. Polling runs every minute while a followed
// event is live or close to kickoff, and every ten minutes otherwise.
const val SPORTS_SCORE_POLL_LIVE_MS = 60_000L
const val SPORTS_SCORE_POLL_IDLE_MS = 10 * 60_000L

@Composable
fun SportsScoreAlertHost(enabled: Boolean) {
    val viewModel: SportsScoreAlertViewModel = hiltViewModel()
    val preferences = viewModel.preferences
    val follows by preferences.follows.collectAsStateWithLifecycle(emptyList())
    val alertsOn by preferences.scoreAlerts.collectAsStateWithLifecycle(true)
    // Toasts waiting their turn; they show in order.
    var queue by remember { mutableStateOf<List<SportsScoreAlert>>(emptyList()) }
    // Only team follows can be matched against the scoreboard.
    val followsTeams = follows.any { f -> f.kind == "team" }

    // Restarting on any follow change resets the baseline to null, so the first poll after a new
    // follow never alerts.
    LaunchedEffect(enabled, alertsOn, followsTeams, follows) {
        if (!enabled || !alertsOn || !followsTeams) return@LaunchedEffect
        // The first poll only records a baseline; alerts come from later changes.
        var previous: Map<String, SportsScoreState>? = null
        var tick = viewModel.metadata.loadScores()
        while (true) {
            val current = tick
            // A failed load leaves the previous baseline in place, so changes during the outage
            // still alert on the next good poll.
            val delta = if (current == null) {
                120_000L // No scores available: check again in two minutes.
            } else {
                val seen = followedScores(current, follows)
                val alerts = detectScoreAlerts(previous, seen, preferences.watchingEventId.value)
                // Keeps at most the four newest alerts; with eight seconds each a burst drains in
                // about 32 seconds, and older ones are dropped.
                if (alerts.isNotEmpty()) queue = (queue + alerts).takeLast(4)
                // The baseline is replaced by every successful poll, including fixtures that
                // produced no alert, so each change alerts once.
                previous = seen.mapValues { (_, entry) -> entry.second }
                if (seen.anyActive(System.currentTimeMillis())) {
                    SPORTS_SCORE_POLL_LIVE_MS
                } else {
                    SPORTS_SCORE_POLL_IDLE_MS
                }
            }
            delay(delta)
            tick = viewModel.metadata.loadScores()
        }
    }

    val alert = queue.firstOrNull()
    // Last shown alert, kept through the exit animation so the toast does not vanish as it fades.
    var displayed by remember { mutableStateOf<SportsScoreAlert?>(null) }
    // Setting state during composition is allowed here because it only changes when a new head of
    // the queue appears; keeping the old value when the queue empties lets the fading toast keep
    // its text.
    if (alert != null && alert != displayed) displayed = alert
    // Each toast stays up for eight seconds, then the next queued one takes its place.
    LaunchedEffect(alert) {
        if (alert == null) return@LaunchedEffect
        delay(8_000L)
        // Drops the head rather than filtering by value, because alerts already queued keep their
        // order; the effect restarts when the new head differs.
        queue = queue.drop(1)
    }

    // Anchored to the top end, clear of the navigation bar.
    // Never focusable: it floats above live content and must not steal the remote.
    Box(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.navigationBars), contentAlignment = Alignment.TopEnd) {
        // Visibility tracks the live head, while the content uses displayed, so the exit fade
        // still has text to show.
        AnimatedVisibility(visible = enabled && alert != null, enter = fadeIn(), exit = fadeOut()) {
            val toast = displayed ?: return@AnimatedVisibility
            Column(
                Modifier
                    .padding(20.dp)
                    .widthIn(max = 360.dp)
                    .testTag("sports-score-alert")
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color(0xF2161616))
                    .border(1.dp, LiveColors.dividerStrong, RoundedCornerShape(12.dp))
                    .padding(horizontal = 16.dp, vertical = 12.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        Icons.Default.EmojiEvents,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = liveAccent()
                    )
                    Text(
                        stringResource(if (toast.final) R.string.sports_alert_final else R.string.sports_alert_score),
                        modifier = Modifier.padding(start = 8.dp),
                        color = LiveColors.fgDim,
                        fontSize = 12.sp
                    )
                }
                Text(
                    "${toast.homeTeam}  ${toast.homeScore} \u2013 ${toast.awayScore}  ${toast.awayTeam}",
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                    color = LiveColors.fg,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }
        }
    }
}

// True when a followed event is live, or not finished and within 15 minutes before
// kickoff up to 4 hours after it.
fun Map<String, Pair<SportsEventArtwork, SportsScoreState>>.anyActive(now: Long): Boolean =
    values.any { (artwork, state) ->
        val startsAt = artwork.startsAt ?: return@any false
        state.status == "live" ||
            (state.status != "finished" && startsAt - now < 900_000L && now - startsAt < 14_400_000L)
    }

// Compares two polls: a match that just finished always alerts; a score increase while
// live alerts except for basketball, where scores change too often. The event being
// watched never alerts.
fun detectScoreAlerts(
    previous: Map<String, SportsScoreState>?,
    current: Map<String, Pair<SportsEventArtwork, SportsScoreState>>,
    watchingEventId: String?
): List<SportsScoreAlert> {
    // A null previous map means this is the first poll; everything seen then becomes the baseline.
    if (previous == null) return emptyList()
    return current.mapNotNull { (id, entry) ->
        val (artwork, state) = entry
        val before = previous[id]
        // A fixture absent from the earlier poll has no baseline and is skipped, so newly followed
        // or newly listed matches start silent.
        if (before == null || id == watchingEventId) return@mapNotNull null
        val home = state.home ?: return@mapNotNull null
        val away = state.away ?: return@mapNotNull null
        // Only the transition into "finished" alerts, so a match that stays finished across later
        // polls does not alert again.
        val final = state.status == "finished" && before.status != "finished"
        val isBasketball = artwork.genres.any { it.contains("basketball", ignoreCase = true) }
        val beforeHome = before.home
        val beforeAway = before.away
        val scored = beforeHome != null && beforeAway != null &&
            home + away > beforeHome + beforeAway && state.status == "live"
        // && binds tighter than ||, so a final result alerts even for basketball; only live score
        // increases are suppressed there.
        if (final || scored && !isBasketball) {
            SportsScoreAlert(id, artwork.homeTeam ?: "", artwork.awayTeam ?: "", home, away, final)
        } else {
            null
        }
    }
}

// Fixtures involving a followed team, keyed by fixture id.
fun followedScores(
    items: List<SportsEventArtwork>,
    follows: Collection<SportsFollow>
): Map<String, Pair<SportsEventArtwork, SportsScoreState>> {
    // Names are compared through sportsFollowKey on both sides, so followed names and scoreboard
    // names must pass through the same key function.
    val teamKeys = follows.filter { it.kind == "team" }.mapTo(HashSet()) { sportsFollowKey(it.name) }
    // Returning early here means no fixture is ever kept without a team follow.
    if (teamKeys.isEmpty()) return emptyMap()
    return items.mapNotNull { artwork ->
        val fixture = artwork.fixture ?: return@mapNotNull null
        val homeTeam = artwork.homeTeam ?: return@mapNotNull null
        val awayTeam = artwork.awayTeam ?: return@mapNotNull null
        if (sportsFollowKey(homeTeam) !in teamKeys && sportsFollowKey(awayTeam) !in teamKeys) {
            return@mapNotNull null
        }
        // If two items share a fixture id, toMap keeps the last one.
        fixture.id to (artwork to SportsScoreState(fixture.homeScore, fixture.awayScore, fixture.status))
    }.toMap()
}
