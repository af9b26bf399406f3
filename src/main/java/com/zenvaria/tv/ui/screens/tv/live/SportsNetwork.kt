package com.zenvaria.tv.ui.screens.tv.live

/**
 * A global sports NETWORK (league pass / rights-holder channel). These are
 * surfaced as a row of airings rather than as fixture cards.
 *
 * [prefixes] are normalized (sportsChannelKey'ed) channel-name groups matched
 * against the probed library.
 */
data class SportsNetwork(
    val id: String,
    val label: String,
    val sport: GuideSport?,
    val prefixes: List<String>
)
