/*
 * Builds the Continue Watching badge text for a media item and shortens an overview to its first
 * full sentence of at least 40 characters. Two regexes drive the shortening: one finds
 * sentence-ending punctuation, the other rejects cut points that end in an abbreviation or a
 * single capital.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.offset

import coil.Coil

import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.ui.components.timeRemainingBadgeLabel

import kotlinx.coroutines.delay

/**
 * Matches a run of . ! ? or … plus an optional closing quote or bracket, but only when whitespace
 * follows, so punctuation at the very end of the text never matches.
 */
private val SENTENCE_END = "[.!?…]+[\"'”’)]?(?=\\s)".toRegex()
/**
 * The $ anchor means this tests only whether the candidate prefix ends in something like "Dr." or
 * a single capital such as "J.".
 */
private val ABBREVIATION = "(?:^|\\s)(?:[A-Z]|Mr|Mrs|Ms|Dr|St|Jr|Sr|Vs|vs|No|U\\.S|U\\.K)\\.$".toRegex()

// Continue Watching label: the season/episode label for TV items with a next episode,
// otherwise the remaining-time label for items with minutes left. Watched items get none.
@Composable
private fun netflixContinueWatchingLabel(item: MediaItem): String? {
    if (item.isWatched) return null
    return if (item.mediaType == MediaType.TV) {
        item.nextEpisode?.let { next ->
            val labelResId = if (item.showPlaybackProgress && item.progress > 0) {
                R.string.continue_season_episode
            } else {
                R.string.component_next_season_episode
            }
            // Display season and episode numbers win, with the raw numbers as the fallback.
            stringResource(labelResId, next.displaySeasonNumber ?: next.seasonNumber, next.displayEpisodeNumber ?: next.episodeNumber)
        }
    } else {
        item.timeRemainingMinutes?.takeIf { it > 0 }?.let { minutes ->
            timeRemainingBadgeLabel(minutes, false)
        }
    }
}

fun netflixShortOverview(overview: String): String {
    val text = overview.trim()
    for (match in SENTENCE_END.findAll(text)) {
        // Each candidate starts at index 0, so a rejected cut grows to the next match; for "It
        // rains. Then …" the 9-character "It rains." is too short, and a longer prefix is tried.
        val sentence = text.substring(0, match.range.last + 1)
        if (!ABBREVIATION.containsMatchIn(sentence) && sentence.length >= 40) return sentence
    }
    // With no acceptable cut, including empty or single-sentence text, the whole trimmed text is
    // returned.
    return text
}
