package com.zenvaria.tv.data.model

import com.zenvaria.tv.util.replaceLiteral

const val SPORTS_FOLLOW_LIMIT = 100

/**
 * Strips prefix affixes only when followed by whitespace, and suffix affixes only when preceded by
 * it, so names like "Fcb" stay whole.
 */
private val followAffixes = Regex("""^(?:(?:fc|cf|afc|sc|club)\s+)+|(?:\s+(?:fc|cf|afc|sc))+$""")
private val leagueCountries =
    Regex("""^(?:english|spanish|italian|german|french|dutch|portuguese|scottish|belgian|turkish)\s+""")

/**
 * Keeps only well-formed team and league follows, drops duplicate keys and caps the count
 * at [SPORTS_FOLLOW_LIMIT].
 */
fun List<SportsFollow>.sanitizedFollows(): List<SportsFollow> = this
    .filter { it.name != null && it.name.isNotBlank() && (it.kind == "team" || it.kind == "league") }
    .distinctBy { it.key }
    .take(SPORTS_FOLLOW_LIMIT)

/**
 * Reminders without channel lists get an empty list, so later code never sees a null list.
 */
fun List<SportsReminder>.sanitizedReminders(): List<SportsReminder> = this
    .filter { it.eventId != null && it.eventId.isNotBlank() && it.title != null && it.startsAt > 0 }
    .map { if (it.channelIds == null) it.copy(channelIds = emptyList()) else it }
    .distinctBy { it.eventId }

// Key used for follow matching: strips club affixes, or a leading country name for leagues.
fun sportsFollowKey(name: String, league: Boolean = false): String = sportsArtworkKey(name)
    .replaceLiteral(if (league) leagueCountries else followAffixes, "")
    .trim()

fun List<SportsFollow>.toggled(follow: SportsFollow): List<SportsFollow> {
    if (follow.name.isBlank()) return this
    // Following an existing key removes it. A new follow goes first, and the cap drops the oldest
    // entries from the end.
    return if (any { it.key == follow.key }) filter { it.key != follow.key }
    else (listOf(follow) + this).take(SPORTS_FOLLOW_LIMIT)
}

/**
 * A followed team or league. [kind] is "team" or "league"; [sportKey] names the guide sport. The
 * key is derived, so entries decoded from stored JSON match by the same rule.
 */
data class SportsFollow(
    val kind: String,
    val name: String,
    val sportKey: String? = null,
) {
    val key: String get() = sportsFollowKey(name, league = kind == "league")
}
