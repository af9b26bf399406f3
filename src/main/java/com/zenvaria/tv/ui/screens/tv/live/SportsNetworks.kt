package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.data.model.SportsFollow
import com.zenvaria.tv.data.model.sportsFollowKey
import com.zenvaria.tv.util.replaceLiteral
import java.text.Normalizer
import java.time.Instant
import java.util.Locale
import java.time.ZoneId

val SPORTS_NETWORKS: List<SportsNetwork> = listOf(
    // North America — league passes
    SportsNetwork("nba-tv", "NBA TV", GuideSport.BASKETBALL, listOf("nba tv")),
    SportsNetwork("nba-league-pass", "NBA League Pass", GuideSport.BASKETBALL, listOf("nba league pass")),
    SportsNetwork("nfl-network", "NFL Network", GuideSport.AMERICAN_FOOTBALL, listOf("nfl network")),
    SportsNetwork("nfl-redzone", "NFL RedZone", GuideSport.AMERICAN_FOOTBALL, listOf("nfl redzone", "redzone")),
    SportsNetwork("nhl-network", "NHL Network", GuideSport.HOCKEY, listOf("nhl network")),
    SportsNetwork("mlb-network", "MLB Network", GuideSport.BASEBALL, listOf("mlb network")),

    // Europe — football rights holders
    SportsNetwork("premier-league", "Sky Sports Premier League", GuideSport.FOOTBALL, listOf("sky sports premier league", "premier league tv")),
    SportsNetwork("sky-football", "Sky Sports Football", GuideSport.FOOTBALL, listOf("sky sports football")),
    SportsNetwork("laliga", "LaLiga TV", GuideSport.FOOTBALL, listOf("laliga tv", "la liga tv", "movistar laliga", "m laliga", "dazn laliga")),
    SportsNetwork("bundesliga", "Sky Sport Bundesliga", GuideSport.FOOTBALL, listOf("sky sport bundesliga")),
    SportsNetwork("ziggo-sport", "Ziggo Sport", null, listOf("ziggo sport")),
    SportsNetwork("sky-f1", "Sky Sports F1", GuideSport.F1, listOf("sky sports f1", "f1 tv")),

    // Broadcast / multi-sport
    SportsNetwork("tnt-sports", "TNT Sports", null, listOf("tnt sports")),
    SportsNetwork("espn", "ESPN", null, listOf("espn")),
    SportsNetwork("dazn", "DAZN", null, listOf("dazn")),
    SportsNetwork("bein", "beIN Sports", null, listOf("bein sports")),
    SportsNetwork("eurosport", "Eurosport", null, listOf("eurosport")),
    SportsNetwork("viaplay", "Viaplay Sports", null, listOf("viaplay sport", "v sport")),
    SportsNetwork("canal-sport", "Canal+ Sport", null, listOf("canal plus sport", "canal sport")),
    SportsNetwork("fox-sports", "Fox Sports", null, listOf("fox sports", "fs1", "fs2")),
    SportsNetwork("tsn", "TSN", null, listOf("tsn")),
    SportsNetwork("sportsnet", "Sportsnet", null, listOf("sportsnet")),

    // Niche / global
    SportsNetwork("willow", "Willow", GuideSport.CRICKET, listOf("willow")),
    SportsNetwork("golf", "Golf Channel", GuideSport.GOLF, listOf("golf channel", "sky sports golf")),
    SportsNetwork("tennis", "Tennis Channel", GuideSport.TENNIS, listOf("tennis channel")),
    SportsNetwork("ufc", "UFC Fight Pass", GuideSport.MMA, listOf("ufc fight pass", "ufc tv"))
)

/** Country prefixes stripped before matching a network, e.g.
 *  "uk sky sports premier league" -> "sky sports premier league". */
private val networkCountryPrefix = Regex(
    "^(?:uk|gb|us|usa|ca|au|nz|ie|nl|be|de|at|ch|fr|es|it|pt|br|ar|mx|in|za|tr|pl|se|no|dk|fi|ro|ar|ae|sa|en|int) "
)

fun sportsNetworkFor(channelKey: String): SportsNetwork? {
    val key = channelKey
        .replaceLiteral(networkCountryPrefix, "")
    // First match wins, so list order decides overlaps; "nfl redzone" is tried before the broader
    // "redzone", and "dazn laliga" resolves to LaLiga TV before DAZN.
    return SPORTS_NETWORKS.firstOrNull { network ->
        network.prefixes.any { prefix -> key == prefix || key.startsWith("$prefix ") }
    }
}

/**
 * The live library's real display names look like "ES| EL DESCONCIERTO",
 * "UK TNT Sports 1 HD" or "Sky Sports F1". Resolve a network from one by
 * peeling a leading "provider / quality" label (up to 4 times) and matching the rest.
 */
fun sportsNetworkForChannel(name: String): SportsNetwork? {
    var remaining = name.trim()
    // Checks the whole name first, then after each peeled label, e.g. "UK: TNT Sports 1 HD"
    // misses, then "TNT Sports 1 HD" matches "tnt sports".
    repeat(4) {
        val key = sportsChannelKey(remaining)
        val hit = sportsNetworkFor(key)
        if (hit != null) return hit
        val stripped = leadingLabel.replaceFirst(remaining, "")
        // Stops when nothing was peeled or only a label remained, so a name with no separator
        // never loops.
        if (stripped == remaining || stripped.isBlank()) return null
        remaining = stripped
    }
    // After four peels, the last remainder gets one final match attempt.
    return sportsNetworkFor(sportsChannelKey(remaining))
}

/**
 * A channel name as the networks' [SportsNetwork.prefixes] are written: lower case without
 * accents, every run of other characters one space, and trailing quality tags ("HD", "FHD",
 * "4K" ...) dropped, e.g. "Sky Sports Premier League FHD" -> "sky sports premier league".
 */
fun sportsChannelKey(name: String): String {
    val plain = Normalizer.normalize(name, Normalizer.Form.NFD).replace(channelKeyAccents, "")
    var key = plain.lowercase(Locale.ROOT).replace(channelKeyNoise, " ").trim()
    while (true) {
        val stripped = key.replace(channelKeyQuality, "")
        if (stripped == key) return key
        key = stripped
    }
}

private val channelKeyAccents = Regex("\\p{Mn}+")
private val channelKeyNoise = Regex("[^a-z0-9]+")
private val channelKeyQuality = Regex("\\s+(?:hd|fhd|uhd|sd|hq|4k|hevc|h265|1080p?|720p?|50fps|backup)$")

/**
 * A label is 1 to 24 characters without ':', '|' or '·', followed by one of those separators and
 * any spaces.
 */
private val leadingLabel = Regex("^[^:|·]{1,24}[:|·]\\s*")

const val SPORTS_NETWORK_PREFIX = "network:"
/** Max channels offered in one network's hub row. */
const val SPORTS_NETWORK_CHANNELS = 6
const val SPORTS_ROW_NETWORKS = "league-networks"

/** Build one synthetic 48h "airing" event, starting at the beginning of [now]'s day,
 *  per network that has channels (max 6 channels); followed sports come first. */
fun sportsNetworkEvents(
    channelsByNetwork: Map<String, List<IptvChannel>>,
    follows: Collection<SportsFollow>,
    now: Long,
    zone: ZoneId = ZoneId.systemDefault()
): List<SportsGuideEvent> {
    // Midnight of now's local day in zone, so the airing covers today and tomorrow.
    val dayStart = Instant.ofEpochMilli(now).atZone(zone).toLocalDate()
        .atStartOfDay(zone).toInstant().toEpochMilli()
    // A follow's sport id matches an enum name with '-' read as '_' and case ignored, or an exact
    // title.
    val followedSports = follows.mapNotNull { follow ->
        follow.sportKey?.let { id ->
            GuideSport.entries.firstOrNull { it.name.equals(id.replace('-', '_'), ignoreCase = true) || it.title == id }
        }
    }.toSet()

    return SPORTS_NETWORKS.mapNotNull { network ->
        val candidates = channelsByNetwork[network.id].orEmpty()
            .distinctBy { it.id }
            .take(SPORTS_NETWORK_CHANNELS)
        // Networks with no channels produce no event.
        if (candidates.isEmpty()) return@mapNotNull null
        val program = IptvProgram(
            title = network.label,
            startUtcMillis = dayStart,
            endUtcMillis = dayStart + 48L * 60 * 60 * 1000
        )
        SportsGuideEvent(
            id = "$SPORTS_NETWORK_PREFIX${network.id}",
            title = network.label,
            sport = network.sport ?: GuideSport.OTHER,
            programme = program,
            channels = candidates
        )
    }.sortedByDescending { it.sport in followedSports }
}

/** Sorts remembered channels to the front, in key order; only channels
 *  already in this list can move up. */
fun List<IptvChannel>.withRememberedFirst(
    memory: Map<String, String>,
    keys: List<String>
): List<IptvChannel> {
    // With no memory, no keys or fewer than two channels there is nothing to reorder, so the same
    // list is returned.
    if (memory.isEmpty() || keys.isEmpty() || size < 2) return this
    val remembered = keys.mapNotNull { memory[it] }.distinct()
    if (remembered.isEmpty()) return this
    // Remembered ids keep their key order at the front; all others get Int.MAX_VALUE, and the
    // stable sort keeps their existing order.
    return sortedBy { channel -> remembered.indexOf(channel.id).let { if (it < 0) Int.MAX_VALUE else it } }
}

/** Memory keys for a card: its own id for network airings, then its league
 *  (the competition, else the fixture's league). */
fun SportsGuideEvent.channelMemoryKeys(): List<String> = buildList {
    if (isNetwork()) add(id)
    (competition ?: fixture?.league)
        ?.takeIf { it.isNotBlank() }
        ?.let { add("league:${sportsFollowKey(it, league = true)}") }
}

/**
 * Network airings are recognised only by the "network:" id prefix set in sportsNetworkEvents.
 */
fun SportsGuideEvent.isNetwork(): Boolean = id.startsWith(SPORTS_NETWORK_PREFIX)

/** Failover ladder for a card: the chosen channel, then its candidates, distinct and capped at 8. */
fun sportsFailoverFor(
    event: SportsGuideEvent,
    chosen: IptvChannel,
    candidates: List<IptvChannel>
): SportsFailover? {
    val ladder = (listOf(chosen) + candidates).distinctBy { it.id }.take(8)
    // A network airing with only one channel has nowhere to fail over, so it yields null; fixture
    // cards keep a single-entry ladder.
    return SportsFailover(event.id, event.title, ladder).takeIf { ladder.size > 1 || !event.isNetwork() }
}

fun channelCopyFailover(failed: IptvChannel, copies: List<IptvChannel>): SportsFailover? {
    val ladder = (listOf(failed) + copies).distinctBy { it.id }.take(8)
    // Returns null unless at least one copy with a different id exists.
    return SportsFailover("channel:${failed.id}", failed.name, ladder).takeIf { ladder.size > 1 }
}
