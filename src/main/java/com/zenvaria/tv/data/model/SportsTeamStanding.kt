/*
 * Holds team page standings rows and picks the slice of the table shown around the team the page
 * is about.
 */
package com.zenvaria.tv.data.model

/** One row of a team page's standings; [highlight] marks the team the page is about. */
data class SportsTeamStanding(
    val rank: Int,
    val team: String,
    val badge: String?,
    val played: Int?,
    val difference: Double?,
    val points: Double?,
    val highlight: Boolean,
)

/**
 * A window of [limit] rows centred on the highlighted team where the table allows, in table
 * order; the first [limit] rows when no row is highlighted.
 */
fun aroundTeam(rows: List<SportsTeamStanding>, limit: Int): List<SportsTeamStanding> {
    if (rows.size <= limit) return rows
    val focus = rows.indexOfFirst { it.highlight }
    if (focus < 0) return rows.take(limit)
    /**
     * Example with 20 rows and limit 5: a highlight at index 1 gives start -1, coerced to 0 (rows
     * 0..4). A highlight at index 18 gives start 16, coerced to 15 (rows 15..19).
     */
    val start = (focus - limit / 2).coerceIn(0, rows.size - limit)
    return rows.subList(start, start + limit)
}
