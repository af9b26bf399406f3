package com.zenvaria.tv.data.model

/**
 * Parsed match details: period scores, a standings table, recent form of both teams and
 * head-to-head results.
 */
data class SportsGameDetails(
    val status: String,
    val periods: List<SportsPeriodScore>,
    val standingsTitle: String?,
    val standings: List<SportsStandingRow>,
    val homeForm: List<String>,
    val awayForm: List<String>,
    val headToHead: List<SportsPastMatch>,
) {
    /**
     * Status and standings title are ignored, so details holding only those count as empty.
     */
    fun isEmpty(): Boolean = periods.isEmpty() &&
        standings.isEmpty() && homeForm.isEmpty() && awayForm.isEmpty() && headToHead.isEmpty()
}
