/*
 * Helpers for a sports guide's followed-team and league features, its day listings and its kickoff
 * reminders. Reminder lists are treated as values: withReminder and withAutoReminders return new
 * lists. dueReminder and nextReminderAt read those lists against a caller-held set of handled
 * event ids, so a scheduler can fire the earliest due reminder and then wait until the next one.
 * Day views merge channel listings with fixture-only events, dropping duplicate ids. They then
 * sort the events and group them into followed, live and per-sport rows.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.data.model.SportsEventArtwork
import com.zenvaria.tv.data.model.SportsFollow
import com.zenvaria.tv.data.model.SportsReminder
import com.zenvaria.tv.data.model.sportsFollowKey
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset

internal const val SPORTS_ROW_MINE = "my-sports"

/**
 * An inclusive range, so it holds 15 day offsets, -7 through 7.
 */
internal val SPORTS_DAY_OFFSETS = -7..7

internal const val SPORTS_FILTER_ALL = "all"

internal const val SPORTS_FILTER_LIVE = "live"
/**
 * A reminder becomes due one minute before its start.
 */
internal const val SPORTS_REMINDER_LEAD_MS = 60_000L

/**
 * A reminder can still fire up to 15 minutes after its start; after that it is treated as stale
 * and skipped.
 */
private const val SPORTS_REMINDER_LATE_MS = 15L * 60L * 1000L

/**
 * withAutoReminders drops any reminder whose start is six hours or more in the past.
 */
private const val SPORTS_REMINDER_KEEP_MS = 6L * 60L * 60L * 1000L

/**
 * Auto reminders are only created for events starting within the next two days.
 */
private const val SPORTS_AUTO_REMINDER_WINDOW_MS = 2L * 24L * 60L * 60L * 1000L

internal const val SPORTS_REMINDER_COUNTDOWN_MS = 10_000L

/**
 * Team options come first, one per name from teamNames, then the league, which falls back to the
 * fixture's league when competition is null; distinctBy keeps the first option for each key.
 */
internal fun SportsGuideEvent.followOptions(): List<SportsFollow> {
    val options = buildList {
        teamNames().forEach { name ->
            add(SportsFollow("team", name, sport.name))
        }
        val leagueName = competition ?: fixture?.league
        if (!leagueName.isNullOrBlank()) add(
            SportsFollow(
                kind = "league",
                name = leagueName,
                sportKey = sport.name
            )
        )
    }
    return options.distinctBy { it.key }
}

internal fun SportsGuideEvent.followsLeague(follows: Collection<SportsFollow>): Boolean {
    // Both names pass through sportsFollowKey in league mode before comparing, so only kind
    // "league" follows with the same key match.
    val league = competition ?: fixture?.league ?: return false
    val key = sportsFollowKey(league, league = true)
    return follows.any { it.kind == "league" && sportsFollowKey(it.name, league = true) == key }
}

/** True when either side is a team the user follows (competitions excluded). */
internal fun SportsGuideEvent.followsTeam(follows: Collection<SportsFollow>): Boolean {
    // Team keys are built once per call; with no team follows it returns false without working out
    // the event's team names.
    val teams = follows.filter { it.kind == "team" }
        .map { sportsFollowKey(it.name) }.toSet()
    if (teams.isEmpty()) return false
    return teamNames().any { sportsFollowKey(it) in teams }
}

internal val SportsGuideEvent.isFinished: Boolean
    get() = fixture?.status == "finished"

/**
 * Splits on a whitespace-surrounded separator: v, vs, v., vs., versus, at, or a hyphen, en dash or
 * em dash; matching is case-sensitive.
 */
private val matchupSplit = Regex("\\s+(?:vs?\\.?|versus|at|[-–—])\\s+")

/**
 * Example: "League: Arsenal vs Chelsea" becomes "Arsenal vs Chelsea" and then ["Arsenal",
 * "Chelsea"]; with no ": " substringAfter returns the whole title.
 */
internal fun SportsGuideEvent.teamNames(): List<String> {
    val home = teamArtwork?.homeTeam
    val away = teamArtwork?.awayTeam
    // Artwork names are used only when both are non-blank; otherwise the title is parsed.
    if (!home.isNullOrBlank() && !away.isNullOrBlank()) return listOf(home, away)
    // Otherwise split the title (after any "...: " prefix) into two sides;
    // anything that does not give exactly two yields an empty list.
    val parts = title.substringAfter(": ").trim()
        .split(matchupSplit)
        .map { it.trim() }
        .filter { it.isNotEmpty() }
    return if (parts.size == 2) parts else emptyList()
}

internal fun SportsGuideEvent.isFollowed(follows: Collection<SportsFollow>): Boolean =
    follows.isNotEmpty() && (followsTeam(follows) || followsLeague(follows))

/**
 * Dismissed reminders count as off, so an auto reminder the user switched off reads as not
 * reminded.
 */
internal fun List<SportsReminder>.isReminded(eventId: String): Boolean =
    any { it.eventId == eventId && !it.dismissed }

/**
 * Any value other than all or live is compared with the sport's enum name, so an unknown value
 * matches nothing.
 */
internal fun SportsGuideEvent.matchesSportsFilter(filter: String, now: Long): Boolean = when (filter) {
    SPORTS_FILTER_ALL -> true
    SPORTS_FILTER_LIVE -> isOnAir(now)
    else -> sport.name == filter
}

internal fun List<SportsReminder>.withReminder(
    event: SportsGuideEvent,
    on: Boolean
): List<SportsReminder> {
    // Only the first match decides the auto flag, but every entry with this id is removed, so the
    // result holds at most one reminder per event.
    val existing = firstOrNull { it.eventId == event.id }
    val kept = filterNot { it.eventId == event.id }
    if (!on) {
        // Switching off an auto reminder keeps it as dismissed so it is not re-added; a manual one is dropped.
        return if (existing != null && existing.auto) kept + existing.copy(dismissed = true)
        else kept
    }
    // Turning a reminder on keeps the auto flag of an earlier auto reminder, even a dismissed one.
    // The reminder is rebuilt from the current event and is no longer dismissed.
    val wasAuto = existing != null && existing.auto
    return kept + event.toReminder(auto = wasAuto)
}

internal fun List<SportsReminder>.withAutoReminders(
    events: List<SportsGuideEvent>,
    follows: Collection<SportsFollow>,
    now: Long
): List<SportsReminder> {
    // associateBy keeps the last event for a repeated id.
    val byId = events.associateBy { it.id }
    val retained = (
        this
            .filter { it.startsAt > now - SPORTS_REMINDER_KEEP_MS }
            // Reminders follow the event's current start time and channels so a moved
            // kickoff moves its reminder with it.
            .map { reminder ->
                val event = byId[reminder.eventId] ?: return@map reminder
                val ids = event.reminderChannelIds()
                // When the event has no reminder channels, the reminder keeps its old channels
                // instead of being emptied.
                if (ids.isEmpty() ||
                    (ids == reminder.channelIds && event.programme.startUtcMillis == reminder.startsAt)
                ) {
                    reminder
                } else {
                    reminder.copy(
                        startsAt = event.programme.startUtcMillis,
                        channelIds = ids
                    )
                }
            }
        )
    // Every retained reminder, dismissed ones included, blocks a new auto reminder for the same
    // event.
    val retainedIds = retained.mapTo(HashSet()) { it.eventId }
    // Example with now = 0: a start of 172_800_000 (exactly two days) qualifies, 172_800_001 does
    // not. League-only follows never create auto reminders.
    val autoAdds = events
        .filter { event ->
            event.id !in retainedIds &&
                event.programme.startUtcMillis > now &&
                event.programme.startUtcMillis - now <= SPORTS_AUTO_REMINDER_WINDOW_MS &&
                !event.isFinished &&
                !event.channelOnly &&
                event.followsTeam(follows) &&
                event.reminderChannelIds().isNotEmpty()
        }
        .map { it.toReminder(auto = true) }
    val out = retained + autoAdds
    // An unchanged result returns the receiver itself, so an identity check can tell that nothing
    // changed.
    return if (out == this) this else out
}

/**
 * Listed channels come before possible ones; duplicates are removed by id and at most eight are
 * kept.
 */
internal fun SportsGuideEvent.reminderChannelIds(): List<String> =
    (channels + possibleChannels).map { it.id }.distinct().take(8)

/**
 * Title and start are copied when the reminder is created; withAutoReminders later refreshes start
 * and channels but not the title.
 */
internal fun SportsGuideEvent.toReminder(auto: Boolean = false): SportsReminder =
    SportsReminder(
        eventId = id,
        title = title,
        startsAt = programme.startUtcMillis,
        channelIds = reminderChannelIds(),
        auto = auto
    )

/**
 * Due window is [start - 60 s, start + 15 min). For a start of 1_000_000 it is due from 940_000
 * through 1_899_999; the earliest start wins, and null means none.
 */
internal fun List<SportsReminder>.dueReminder(
    now: Long,
    handled: Set<String>
): SportsReminder? = filter { reminder ->
    !reminder.dismissed && !reminder.notified &&
        reminder.eventId !in handled &&
        now >= reminder.startsAt - SPORTS_REMINDER_LEAD_MS &&
        now < reminder.startsAt + SPORTS_REMINDER_LATE_MS
}.minByOrNull { it.startsAt }

internal fun List<SportsReminder>.nextReminderAt(
    now: Long,
    handled: Set<String>
): Long? = mapNotNull { reminder ->
    if (reminder.dismissed || reminder.notified || reminder.eventId in handled) {
        return@mapNotNull null
    }
    // Clamping to now makes an already-due reminder return now. With a start of 1_000_000: now
    // 500_000 gives 940_000, and now 950_000 gives 950_000.
    val fireAt = maxOf(
        reminder.startsAt - SPORTS_REMINDER_LEAD_MS,
        now
    )
    val staleAt = reminder.startsAt + SPORTS_REMINDER_LATE_MS
    // With a start of 1_000_000 and now 1_900_000, fireAt equals staleAt, so the reminder is
    // skipped.
    if (fireAt < staleAt) fireAt else null
}.minOrNull()

/**
 * Every railOrder sport is listed even when absent, followed by present sports outside it in their
 * given order.
 */
internal fun sportsRailOptions(present: List<GuideSport>): List<GuideSport> =
    (GuideSport.railOrder + present.filterNot { it in GuideSport.railOrder })

internal fun sportsFilterOptions(events: List<SportsGuideEvent>): List<GuideSport> {
    val present = events.mapTo(HashSet()) { it.sport }
    // Options follow the enum's declaration order and include only sports that occur in the
    // events.
    return GuideSport.entries.filter { it in present }
}

internal fun sportsDayRows(
    events: List<SportsGuideEvent>,
    follows: Collection<SportsFollow>,
    now: Long
): List<SportsGuideRow> {
    // Sorted by start, then by higher prominence, then by id, so ties have a fixed order.
    val ordered = events.sortedWith(
        compareBy<SportsGuideEvent> { it.programme.startUtcMillis }
            .thenByDescending { it.prominence }
            .thenBy { it.id }
    )
    return buildList {
        // My sports keeps channelOnly events, while the live and per-sport rows exclude them; an
        // event can appear in several rows.
        val mine = ordered.filter { it.isFollowed(follows) }
        if (mine.isNotEmpty()) add(SportsGuideRow(SPORTS_ROW_MINE, "My sports", mine))
        val live = ordered.filter { it.isOnAir(now) && !it.channelOnly }
        if (live.isNotEmpty()) add(SportsGuideRow("day-live", "Live now", live))
        GuideSport.entries.forEach { sport ->
            val bucket = ordered.filter { it.sport == sport && !it.channelOnly }
            if (bucket.isNotEmpty()) add(SportsGuideRow("day-${sport.name}", sport.title, bucket))
        }
    }
}

internal fun sportsEventsForDay(
    catalogue: List<SportsGuideEvent>,
    fixtures: List<SportsEventArtwork>,
    date: LocalDate,
    zone: ZoneId
): List<SportsGuideEvent> {
    val fromChannels = catalogue.filter { sportsLocalDate(it.programme.startUtcMillis, zone) == date }
    // seen.add returns false for an id already present, so fixtures are also deduplicated among
    // themselves.
    val seen = fromChannels.mapTo(HashSet()) { it.id }
    // Fixture-only events are added once each and only when no listed event has the same id.
    val extra = fixtures
        .asSequence()
        .filter { it.startsAt != null && sportsLocalDate(it.startsAt, zone) == date }
        .mapNotNull { fixtureOnlySportsEvent(it) }
        .filter { seen.add(it.id) }
        .toList()
    return fromChannels + extra
}

internal fun fixtureOnlySportsEvent(item: SportsEventArtwork): SportsGuideEvent? {
    val fixture = item.fixture ?: return null
    val start = item.startsAt ?: return null
    // Genres and league are joined into one text for GuideSport.fromText; when nothing matches,
    // the sport is OTHER.
    val context = "${item.genres.joinToString(" ")} ${fixture.league ?: ""}"
    // The programme has zero length because end equals start, and teamArtwork is set only when
    // both badges exist.
    return SportsGuideEvent(
        id = "sportsdb:${fixture.id}",
        title = item.title,
        sport = GuideSport.fromText(context) ?: GuideSport.OTHER,
        programme = IptvProgram(
            title = item.title,
            startUtcMillis = start,
            endUtcMillis = start
        ),
        channels = emptyList(),
        artwork = item.background.takeIf { it.isNotBlank() },
        teamArtwork = item.takeIf { it.homeBadge != null && it.awayBadge != null },
        competition = fixture.league,
        artworkSource = item.source,
        fixture = fixture,
        prominence = sportsProminence(
            fixture.league,
            fixture.broadcasters.mapNotNull { it.country.takeIf(String::isNotBlank) }.distinct().size
        )
    )
}

internal fun mySportsEvents(
    events: List<SportsGuideEvent>,
    follows: Collection<SportsFollow>,
    now: Long
): List<SportsGuideEvent> {
    // Keeps followed, unfinished events that have channels and are on air, scheduled now or
    // upcoming. Live events sort first, then by start and id.
    if (follows.isEmpty()) return emptyList()
    return events.filter { event ->
        event.isFollowed(follows) &&
            !event.isFinished &&
            event.hasChannels(now) &&
            (event.isOnAir(now) || event.isScheduledNow(now) || event.programme.startUtcMillis > now)
    }.sortedWith(
        compareByDescending<SportsGuideEvent> { it.isOnAir(now) }
            .thenBy { it.programme.startUtcMillis }
            .thenBy { it.id }
    )
}

internal fun sportsLocalDate(millis: Long, zone: ZoneId): LocalDate =
    Instant.ofEpochMilli(millis).atZone(zone).toLocalDate()

/**
 * Returns the UTC calendar dates, as ISO strings, that the local day covers. In a zone two hours
 * ahead of UTC the day starts at 22:00 UTC on the previous date, so two dates come back; in UTC
 * only one does.
 */
internal fun sportsUtcDaysFor(date: LocalDate, zone: ZoneId): List<String> {
    val start = date.atStartOfDay(zone).toInstant()
    // Using the last millisecond keeps a day that ends exactly at UTC midnight from adding the
    // next date.
    val end = date.plusDays(1).atStartOfDay(zone).toInstant().minusMillis(1)
    return listOf(start, end).map { it.atZone(ZoneOffset.UTC).toLocalDate().toString() }.distinct()
}

/**
 * How prominent a fixture is: a competition of [SPORTS_COMPETITIONS] ranks by its place there,
 * any other league a little, and each country that broadcasts it adds one.
 */
internal fun sportsProminence(league: String?, broadcasterCountries: Int): Int {
    // The league is trimmed and matched case-insensitively; its index in the list is the rank.
    val rank = league?.let { name -> SPORTS_COMPETITIONS.indexOfFirst { it.equals(name.trim(), ignoreCase = true) } } ?: -1
    val base = when {
        // The first entry scores 100 + size × 10 and the last scores 110, so every listed
        // competition outranks an unlisted league, whose maximum is 10 + 50.
        rank >= 0 -> 100 + (SPORTS_COMPETITIONS.size - rank) * 10
        !league.isNullOrBlank() -> 10
        else -> 0
    }
    // Broadcaster countries are clamped to 0..50; an unlisted league shown in three countries
    // scores 13.
    return base + broadcasterCountries.coerceIn(0, 50)
}
