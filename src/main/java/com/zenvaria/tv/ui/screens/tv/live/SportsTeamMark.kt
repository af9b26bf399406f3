package com.zenvaria.tv.ui.screens.tv.live

/** A team's mark: a badge image, a flag emoji, or none. */
sealed interface SportsTeamMark {
    /**
     * Holds the badge image address; the same string keys SportsTeamColors lookups.
     */
    data class Badge(
        val url: String,
    ) : SportsTeamMark

    data class Flag(
        val emoji: String,
    ) : SportsTeamMark

    /**
     * A single shared instance, for when a team has neither badge nor flag.
     */
    data object None : SportsTeamMark
}
