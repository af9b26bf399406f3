package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpSize

// Draws one sports event: a split home/away layout when the event is a team matchup,
// otherwise the general event artwork.
@Composable
fun SportsEventVisual(
    event: SportsGuideEvent,
    modifier: Modifier = Modifier,
    size: DpSize? = null,
    focused: Boolean = false,
    line: SportsScoreLine? = null
) {
    // Keyed on id, title and teamArtwork, so the matchup split is recomputed only when one of
    // these changes; any other field that matchupTeams reads won't refresh it.
    val teams = remember(event.id, event.title, event.teamArtwork) {
        if (event.channelOnly || isNetwork(event)) null else event.matchupTeams()
    }
    // A null pair means no split, so channel-only or network events always fall through to
    // EventArtwork.
    teams?.let {
        val (home, away) = it
        return SportsSplitArt(
            home,
            away,
            event.teamArtwork?.homeBadge,
            event.teamArtwork?.awayBadge,
            modifier,
            focused,
            line,
            event.sport
        )
    }
    // Reached whenever no home/away pair was found.
    EventArtwork(event, modifier, size, focused, line)
}
