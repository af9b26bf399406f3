package com.zenvaria.tv.data.model

/**
 * A found flag of false still carries every field, so the lists may be empty.
 */
data class SportsTeamPage(
    val found: Boolean,
    val name: String,
    val badge: String?,
    val sport: String?,
    val country: String?,
    val league: String?,
    val standingsTitle: String?,
    val standings: List<SportsTeamStanding>,
    val next: List<SportsTeamGame>,
    val last: List<SportsTeamGame>
) {
    /** Results of the first five games in [last] that have one, in reverse order. */
    val form: List<String> get() = last.mapNotNull { it.result }.take(5).reversed()

    /** Where our team sits in the standings, when it was found in them. */
    val position: SportsTeamStanding? get() = standings.firstOrNull { it.highlight }
}
