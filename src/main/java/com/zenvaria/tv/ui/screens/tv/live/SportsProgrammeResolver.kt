/*
 * Classifies a guide programme as a sports event, returning its sport, identity and competition,
 * or null. resolve memoizes classify by title, category and fallback sport, then drops timed
 * team-sport matches that last six hours or more. classify rejects non-event and placeholder
 * titles and reads the sport from category plus title. If no sport is found, it uses the fallback
 * for matchup or live titles.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.data.model.sportsEventIdentity
import java.util.Locale

internal class SportsProgrammeResolver {
    data class Metadata(
        val sport: GuideSport,
        val identity: String,
        val competition: String?
    )

    /**
     * Access-ordered map: each read moves an entry to the end, and once a put takes the size past
     * 32,768 the least recently used entry is removed.
     */
    private val cache = object : LinkedHashMap<Key, Metadata?>(512, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Key, Metadata?>?) =
            size > 32_768
    }

    fun resolve(programme: IptvProgram, fallback: GuideSport?): Metadata? {
        val key = Key(programme.title, programme.category, fallback)
        // containsKey is checked because a cached null (not a sports event) must count as a hit,
        // and cache[key] alone also returns null for a miss.
        val resolved = if (cache.containsKey(key)) {
            cache[key]
        } else classify(programme, fallback).also { cache[key] = it }
        // && binds tighter than ||, so a timed team sport, or an OTHER matchup, survives only if
        // shorter than six hours (21,600,000 ms). A seven-hour football block therefore gives
        // null, while other sports pass whatever their length.
        return resolved?.takeIf { metadata ->
            metadata.sport !in timedTeamSports &&
                (metadata.sport != GuideSport.OTHER || !eventMatchup.matches(programme.title)) ||
                programme.endUtcMillis - programme.startUtcMillis < 6L * 60L * 60L * 1_000L
        }
    }

    private fun classify(programme: IptvProgram, fallback: GuideSport?): Metadata? {
        // guidePlaceholder must match the whole title and its words are optional, so titles with
        // no word characters, such as "---", are rejected too.
        if (nonEvent.matches(programme.title) || guidePlaceholder.matches(programme.title)) return null
        val raw = "${programme.category.orEmpty()} ${programme.title}"
        val detected = GuideSport.fromText(raw)
        // The fallback applies only when text detection finds nothing. Even then it needs a title
        // like "A vs B", or a live-cued title when the fallback is OTHER.
        val sport = detected ?: fallback?.takeIf {
            eventMatchup.matches(programme.title) ||
                it == GuideSport.OTHER && liveEventCue.matches(programme.title)
        }?.let {
            // A ranked college matchup under a football fallback is American football.
            if (it == GuideSport.FOOTBALL && collegeRanking.matches(programme.title)) {
                GuideSport.AMERICAN_FOOTBALL
            } else it
        }
        return sport?.let { Metadata(it, programme.title.sportsEventIdentity(), competition(raw)) }
    }

    private data class Key(
        val title: String,
        val category: String?,
        val fallback: GuideSport?
    )

    private companion object {
        val timedTeamSports = setOf(
            GuideSport.FOOTBALL,
            GuideSport.BASKETBALL,
            GuideSport.AMERICAN_FOOTBALL,
            GuideSport.BASEBALL,
            GuideSport.HOCKEY,
            GuideSport.RUGBY,
            GuideSport.AUSTRALIAN_FOOTBALL,
            GuideSport.VOLLEYBALL,
            GuideSport.HANDBALL
        )

        /** "Home vs Away", "Home v Away", "Away at Home", "Away @ Home". */
        val eventMatchup = Regex(".*\\S\\s+(?:vs?\\.?|versus|at|@)\\s+\\S.*", RegexOption.IGNORE_CASE)

        /** Programmes about sport rather than an event: news, highlights, previews, talk. */
        val nonEvent = Regex(
            ".*\\b(?:highlights?|news|preview|review|magazine|round-?up|analysis|talk|podcast|documentary|classics?|countdown)\\b.*",
            RegexOption.IGNORE_CASE
        )

        /** Guide filler that names no programme at all. */
        val guidePlaceholder = Regex(
            "\\W*(?:no (?:information|info|data|programme|program)(?: available)?|to be announced|tba|tbd|off ?air|closedown|coming up|stay tuned)?\\W*",
            RegexOption.IGNORE_CASE
        )

        /** A title that says it is live. */
        val liveEventCue = Regex(".*\\b(?:live|en vivo|en directo|ao vivo|en direct)\\b.*", RegexOption.IGNORE_CASE)

        /** A ranked college side, e.g. "#5 Alabama vs LSU" or "(12) Utah at Oregon". */
        val collegeRanking = Regex(".*(?:#\\d{1,2}|\\(\\d{1,2}\\))\\s+\\p{L}.*")

        /** The first competition of [SPORTS_COMPETITIONS] the text names, in its display form. */
        fun competition(text: String): String? {
            // Both sides are lowercased and the list's own entry is returned, so "soccer premier
            // league" yields "Premier League".
            val value = " ${text.lowercase(Locale.ROOT)} "
            // \b restricts hits to whole words, so "NFL" is not found inside "NFLX". When several
            // names appear, list order decides which one wins.
            return SPORTS_COMPETITIONS.firstOrNull { Regex("\\b${Regex.escape(it.lowercase(Locale.ROOT))}\\b").containsMatchIn(value) }
        }
    }
}

/** Competitions the guide names, the most watched first. */
internal val SPORTS_COMPETITIONS = listOf(
    "Champions League", "Premier League", "World Cup", "Super Bowl", "NFL", "NBA", "La Liga", "Serie A",
    "Bundesliga", "Ligue 1", "Europa League", "Conference League", "FA Cup", "Formula 1", "Wimbledon",
    "Roland Garros", "UFC", "NHL", "MLB", "Six Nations", "IPL", "Ryder Cup", "MLS", "Euroleague", "WNBA",
    "Super Rugby", "AFL", "ATP", "WTA", "PGA", "NCAA"
)
