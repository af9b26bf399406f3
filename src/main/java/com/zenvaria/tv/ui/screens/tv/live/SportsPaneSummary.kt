/*
 * Holds the sports pane's filter sports, per-sport counts, per-rail game and live counts (the rail
 * key may be null), and the live and mine totals.
 */
package com.zenvaria.tv.ui.screens.tv.live

internal data class SportsPaneSummary(
    val filterSports: List<GuideSport>,
    val sportCounts: Map<GuideSport, Int>,
    val railCounts: Map<GuideSport?, SportsRailCount>,
    val liveCount: Int,
    val mineCount: Int
) {
    companion object {
        val EMPTY = SportsPaneSummary(
            filterSports = emptyList(),
            sportCounts = emptyMap(),
            railCounts = emptyMap(),
            liveCount = 0,
            mineCount = 0
        )
    }
}
