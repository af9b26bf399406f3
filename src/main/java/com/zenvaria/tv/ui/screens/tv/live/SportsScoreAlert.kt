package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.Immutable

/** A score callout for one event: both teams, their scores, and whether the result is final. */
@Immutable
data class SportsScoreAlert(
    val eventId: String,
    val homeTeam: String,
    val awayTeam: String,
    val homeScore: Int,
    val awayScore: Int,
    val final: Boolean,
)
