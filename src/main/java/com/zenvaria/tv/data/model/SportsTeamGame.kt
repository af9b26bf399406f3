package com.zenvaria.tv.data.model

/**
 * One fixture seen from a single team's side; the home flag picks which of the paired team, badge
 * and score fields count as the opponent.
 */
data class SportsTeamGame(
    val id: String,
    val startsAt: Long,
    val homeTeam: String,
    val awayTeam: String,
    val home: Boolean,          // true when the team we asked about plays at home
    val homeBadge: String?,
    val awayBadge: String?,
    val league: String?,
    val venue: String?,
    val homeScore: Int? = null,
    val awayScore: Int? = null,
    val result: String? = null
) {
    /** The side that isn't the team we asked about. */
    val opponent: String get() = if (home) awayTeam else homeTeam
    /**
     * Null whenever the opponent's side has no badge, even if the other side has one.
     */
    val opponentBadge: String? get() = if (home) awayBadge else homeBadge
}
