package com.zenvaria.tv.data.model

/** The score of one period (half, quarter, set ...) of a match. */
data class SportsPeriodScore(
    val label: String,
    val home: Int,
    val away: Int,
)

/** One row of a standings table; [highlight] marks a team of the match. */
data class SportsStandingRow(
    val rank: Int,
    val team: String,
    val played: Int?,
    val won: Int?,
    val drawn: Int?,
    val lost: Int?,
    val difference: Int?,
    val points: Int?,
    val highlight: Boolean,
)

/** An earlier meeting of the two teams, played on the ISO day [date]. */
data class SportsPastMatch(
    val date: String,
    val home: String,
    val away: String,
    val homeScore: Int,
    val awayScore: Int,
)
