package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.ui.graphics.Color
import com.zenvaria.tv.data.repository.SportsAddonStream
import java.net.URI
import java.util.Locale
import unnamed.TextMatcher

internal const val LiveSportsHubRowId = "live-now"

internal const val StartingSoonRowId = "starting-soon"

internal const val LiveChannelRowId = "live-channels"

// Starting-soon horizon: events this far ahead or sooner count as "starting soon".
internal val StartingSoonHorizonMs = 3 * 60 * 60 * 1000L

internal fun sportsHubRows(
    events: List<SportsGuideEvent>,
    now: Long,
    byCompetition: Boolean,
    labels: SportsHubLabels
): List<SportsGuideRow> {
    // Keeps events with a channel that are not finished and are live or still to start.
    val items = events.filter {
        it.hasChannels(now) && !it.isFinished() &&
            (it.isOnAir(now) || it.isScheduledNow(now) || it.programme.startUtcMillis > now)
    }
    // "Live now" lists on-air events by prominence, then events scheduled now by start time;
    // channel-only events on air get their own row at the end.
    val ordered = items
        .filter { it.isOnAir(now) && !it.channelOnly }
        .sortedWith(
            compareByDescending<SportsGuideEvent> { it.prominence }
                .thenBy { it.programme.startUtcMillis }
                .thenBy { it.id }
        )
    val liveOrdered = ordered + items
        .filter { it.isScheduledNow(now) && it.channelOnly.not() }
        .sortedBy { it.programme.startUtcMillis }
    val channelsLive = items.filter { it.isOnAir(now) && it.channelOnly }
    // Only future events within three hours are "starting soon"; anything live is left out so it
    // is not shown twice.
    val soon = items.filter {
        !it.isOnAir(now) && !it.isScheduledNow(now) && it.programme.startUtcMillis > now &&
            it.programme.startUtcMillis - now <= StartingSoonHorizonMs
    }.sortedWith(
        compareBy<SportsGuideEvent> { it.programme.startUtcMillis }
            .thenByDescending { it.prominence }
            .thenBy { it.id }
    )
    val sports = items.filter { !it.channelOnly }.sortedWith(
        compareBy<SportsGuideEvent> {
            // Events on air or scheduled now sort ahead of later ones in each sport or competition
            // row.
            if (it.isOnAir(now) || it.isScheduledNow(now)) 0 else 1
        }.thenBy { it.programme.startUtcMillis }
            .thenByDescending { it.prominence }
            .thenBy { it.id }
    )
    return buildList {
        // An event can be both on air and scheduled now, so it may sit in both parts of
        // liveOrdered; distinctBy keeps the first, on-air copy.
        if (liveOrdered.isNotEmpty()) {
            add(
                sportsHubRow(
                    LiveSportsHubRowId,
                    labels.live,
                    liveOrdered.distinctBy { it.id }
                )
            )
        }
        if (soon.isNotEmpty()) add(sportsHubRow(StartingSoonRowId, labels.soon, soon))
        if (byCompetition) {
            // The group key is the competition, else the league, else the sport title; blank names
            // fall through to the next choice.
            sports.groupBy { it.competition?.takeIf { name -> name.isNotBlank() }
                ?: it.fixture?.league?.takeIf { league -> league.isNotBlank() }
                ?: it.sport.title
            }
                .entries
                .sortedWith(
                    compareByDescending<Map.Entry<String, List<SportsGuideEvent>>> {
                        // groupBy never makes an empty group, so maxOf and minOf cannot throw
                        // here.
                        it.value.maxOf { event -> event.prominence }
                    }.thenBy {
                        it.value.minOf { event -> event.programme.startUtcMillis }
                    }
                )
                .forEach { (key, values) ->
                    add(sportsHubRow("competition-${key.lowercase()}", key, values))
                }
        } else {
            GuideSport.entries.forEach { sport ->
                val values = sports.filter { it.sport == sport }
                if (values.isNotEmpty()) add(sportsHubRow(sport.name, sport.title, values))
            }
        }
        if (channelsLive.isNotEmpty()) {
            add(sportsHubRow(LiveChannelRowId, labels.channels, channelsLive))
        }
    }
}

/**
 * Rows hold at most 60 events, but the count keeps the full size so the total can still be shown.
 */
private fun sportsHubRow(
    id: String,
    title: String,
    events: List<SportsGuideEvent>
): SportsGuideRow = SportsGuideRow(
    id,
    title,
    if (events.size > 60) events.take(60) else events,
    events.size
)

internal fun sportsRailCounts(
    events: List<SportsGuideEvent>,
    now: Long,
    wholeDay: Boolean = false
): Map<GuideSport?, SportsRailCount> {
    // Whole-day rails count only on-air events as live; otherwise events scheduled now count too.
    fun live(event: SportsGuideEvent): Boolean =
        event.isOnAir(now) || !wholeDay && event.isScheduledNow(now)

    // Whole-day counts keep finished and channel-less events and drop only channel-only ones.
    val visibleEvents = if (wholeDay) {
        events.filter { !it.channelOnly }
    } else {
        events.filter {
            it.hasChannels(now) && !it.isFinished() &&
                (it.isOnAir(now) || it.isScheduledNow(now) || it.programme.startUtcMillis > now) &&
                !it.channelOnly
        }
    }
    val counts = HashMap<GuideSport?, SportsRailCount>()
    // The null key holds the total over all sports; each sport key holds its own share.
    counts[null] = SportsRailCount(visibleEvents.size, visibleEvents.count { live(it) })
    visibleEvents.groupBy { it.sport }.forEach { (sport, list) ->
        counts[sport] = SportsRailCount(list.size, list.count { live(it) })
    }
    return counts
}

// Short upper-case code for a team: a known club's code, else one built from the name's words.
internal fun sportsTeamCode(name: String): String {
    val clean = name.trim()
    // Lookup is by the trimmed, lower-cased name, so case and outer spaces do not matter.
    teamCodes[clean.lowercase(Locale.ROOT)]?.let { return it }
    val tokens = clean.split(' ', '-', '.', '/')
        .map { it.trim() }
        .filter { it.isNotBlank() && it[0].isLetterOrDigit() }
        .filterNot { it.lowercase() in ignoredTeamWords }
    val code = when {
        // When every word is dropped, as for "FC", the code falls back to the first three letters
        // or digits of the whole name, here "FC".
        tokens.isEmpty() -> clean.filter { it.isLetterOrDigit() }.take(3)
        tokens.size == 1 -> tokens[0].take(3)
        // Three or more words give their initials: "Paris Saint-Germain" splits on the hyphen and
        // gives "PSG".
        tokens.size >= 3 -> tokens.take(3)
            .joinToString("") { token -> token.take(1) }
        // A club suffix as the second word gives first initial plus two letters: "Manchester City"
        // gives "MCI".
        tokens[1].lowercase() in clubSuffixes -> tokens[0].take(1) + tokens[1].take(2)
        else -> tokens[0].take(3)
    }.uppercase(Locale.ROOT)
    // A name with no letters or digits, such as "---", gives an empty code and so "?".
    return code.ifBlank { "?" }
}

private val ignoredTeamWords = setOf(
    "fc", "cf", "afc", "sc", "ac", "as", "sv", "ssc", "club", "de",
    "the", "cd", "fk", "sk", "bk", "if", "sl"
)
private val clubSuffixes = setOf(
    "city", "united", "utd", "town", "county", "rovers", "athletic",
    "albion", "wanderers", "hotspur"
)

// Fallback colour picked from the palette by the team name's hash; when it equals
// [avoid], the entry five places further on is used instead.
private lateinit var teamPalette: List<Color>

internal fun sportsTeamFallbackColor(name: String, avoid: Color? = null): Color {
    val hash = name.trim().lowercase(Locale.ROOT).hashCode()
    // String hashCode can be negative; floorMod keeps the index in 0 until the palette size, so -7
    // with 12 colours gives 5.
    val index = Math.floorMod(hash, teamPalette.size)
    val color = teamPalette[index]
    if (color != avoid) return color
    // On a clash the colour five steps on is used, wrapping round; with 12 colours index 9 gives
    // index 2.
    return teamPalette[Math.floorMod(index + 5, teamPalette.size)]
}

// Matches stream names and descriptions that mark a result as not being a stream.
private lateinit var sportsNotAStream: TextMatcher

private lateinit var sportsNotAStreamHosts: Set<String>

// First stream that looks directly playable: not external, a media URL scheme, a host
// that is not excluded, not a configure page, and no non-stream wording in its text.
internal fun sportsWatchStream(streams: List<SportsAddonStream>): SportsAddonStream? =
    streams.firstNotNullOfOrNull { stream ->
        if (stream.external) return@firstNotNullOfOrNull null
        // A URL that cannot be parsed is skipped rather than failing the whole search.
        val uri = runCatching { URI(stream.url.trim()) }.getOrNull() ?: return@firstNotNullOfOrNull null
        if (uri.scheme?.lowercase(Locale.ROOT) !in setOf("http", "https", "rtmp", "rtsp")) {
            return@firstNotNullOfOrNull null
        }
        val host = uri.host?.lowercase(Locale.ROOT).orEmpty()
        // A URL without a host, such as a relative path, is never chosen.
        if (host.isEmpty() || host in sportsNotAStreamHosts) return@firstNotNullOfOrNull null
        val path = uri.path?.trim('/')?.lowercase(Locale.ROOT).orEmpty()
        if (path.startsWith("/configure") || path == "/configure") return@firstNotNullOfOrNull null
        val text = "${stream.name} ${stream.description.orEmpty()}"
        if (sportsNotAStream.matches(text)) return@firstNotNullOfOrNull null
        stream
    }
