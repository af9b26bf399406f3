/*
 * Parses the metadata service's JSON documents for team crests, team pages and events with Gson's
 * tree API. Each parser requires version 1 and turns malformed input into null through
 * runCatching. Entries missing required fields are skipped. The private helpers read fields
 * leniently: text is trimmed and capped at 120 characters, and at most 60 objects are taken from
 * any array.
 */
package com.zenvaria.tv.data.model

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** A crest address, when [url] is an http(s) address; else null. */
fun sportsBadgeUrl(url: String?): String? = safeSportsImage(url)

/**
 * Reads a version 1 badges document, `{"version":1,"badges":{"<team>":"<url>"}}`: team name to
 * crest. A team mapped to null or a non-http value is absent. Null when malformed.
 */
fun String.parseSportsBadges(): Map<String, String>? = runCatching {
    // asJsonObject throws for a root that is not an object, and runCatching turns that into null.
    val root = JsonParser.parseString(this).asJsonObject
    // runCatching is inline, so this return exits the whole function with null. int reads through
    // double, so 1.0 also counts as version 1.
    if (root.int("version") != 1) return null
    // A missing or non-object badges field is not an error and gives an empty map, unlike a wrong
    // version.
    val badges = root.get("badges")?.takeIf { it.isJsonObject }?.asJsonObject ?: return emptyMap()
    // Example: Arsenal mapped to an https crest, X to JSON null and Y to 5 keep only Arsenal. JSON
    // null is not a primitive, and "5" fails the http check.
    badges.entrySet().mapNotNull { (team, value) ->
        sportsBadgeUrl(value.takeIf { it.isJsonPrimitive }?.asString)?.let { team to it }
    }.toMap()
}.getOrNull()

/**
 * Reads a version 1 team page. Games without an id, a start or both teams are skipped, as are
 * standings rows without a team. Null when malformed.
 */
fun String.parseSportsTeamPage(): SportsTeamPage? = runCatching {
    // Same gate as the badges parser: a non-object root or any exception gives null.
    val root = JsonParser.parseString(this).asJsonObject
    if (root.int("version") != 1) return null
    // A missing name returns null for the whole page, while every other field is optional and
    // found defaults to false. A standings row without a rank gets its index among the array's
    // objects plus one. That index is counted before team-less rows drop, so ranks can skip a
    // number.
    SportsTeamPage(
        found = root.get("found")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false,
        name = root.text("name") ?: return null,
        badge = sportsBadgeUrl(root.text("badge")),
        sport = root.text("sport"),
        country = root.text("country"),
        league = root.text("league"),
        standingsTitle = root.text("standingsTitle"),
        standings = root.get("standings").objects().mapIndexedNotNull { index, o ->
            SportsTeamStanding(
                rank = o.int("rank") ?: (index + 1),
                team = o.text("team") ?: return@mapIndexedNotNull null,
                badge = sportsBadgeUrl(o.text("badge")),
                played = o.int("played"),
                difference = o.double("difference"),
                points = o.double("points"),
                highlight = o.get("highlight")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false,
            )
        },
        next = root.get("next").objects().mapNotNull { it.teamGame() },
        last = root.get("last").objects().mapNotNull { it.teamGame() },
    )
}.getOrNull()

/**
 * Reads a version 1 events document of the metadata service into artwork with fixtures. Events
 * without an id or both teams are skipped. Null when malformed.
 */
fun String.parseSportsEvents(now: Long): List<SportsEventArtwork>? = runCatching {
    // The root gate is the same as in the other parsers.
    val root = JsonParser.parseString(this).asJsonObject
    if (root.int("version") != 1) return null
    // Only the first 60 array objects are read, and entries without id, homeTeam or awayTeam drop
    // through return@mapNotNull.
    root.get("events").objects().mapNotNull { o ->
        val id = o.text("id") ?: return@mapNotNull null
        val home = o.text("homeTeam") ?: return@mapNotNull null
        val away = o.text("awayTeam") ?: return@mapNotNull null
        // The built "Home vs Away" title goes through sportsEventIdentity, so it gets the same
        // sorted key an add-on title naming the same teams would.
        val title = "$home vs $away"
        // A missing background becomes "" because background is non-null, and status defaults to
        // "scheduled". Broadcasters without a name are dropped, while a missing country becomes
        // "".
        SportsEventArtwork(
            key = title.sportsEventIdentity(),
            title = title,
            background = safeSportsImage(o.text("background")).orEmpty(),
            homeTeam = home,
            awayTeam = away,
            homeBadge = sportsBadgeUrl(o.text("homeBadge")),
            awayBadge = sportsBadgeUrl(o.text("awayBadge")),
            startsAt = o.long("startsAt"),
            genres = listOfNotNull(o.text("sport")),
            fixture = SportsFixture(
                id = id,
                status = o.text("status") ?: "scheduled",
                observedAt = now,
                league = o.text("league"),
                homeScore = o.int("homeScore"),
                awayScore = o.int("awayScore"),
                broadcasters = o.get("broadcasters").objects().mapNotNull { b ->
                    SportsBroadcaster(b.text("name") ?: return@mapNotNull null, b.text("country").orEmpty())
                },
            ),
            source = "metadata",
        )
    }
}.getOrNull()

/**
 * A game without id, startsAt, homeTeam or awayTeam is dropped. home defaults to true, and result
 * keeps only W, D or L.
 */
private fun JsonObject.teamGame(): SportsTeamGame? = SportsTeamGame(
    id = text("id") ?: return null,
    startsAt = long("startsAt") ?: return null,
    homeTeam = text("homeTeam") ?: return null,
    awayTeam = text("awayTeam") ?: return null,
    home = get("home")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: true,
    homeBadge = sportsBadgeUrl(text("homeBadge")),
    awayBadge = sportsBadgeUrl(text("awayBadge")),
    league = text("league"),
    venue = text("venue"),
    homeScore = int("homeScore"),
    awayScore = int("awayScore"),
    result = text("result")?.takeIf { it in setOf("W", "D", "L") },
)

/**
 * Only non-empty primitives count; numbers and booleans are read as their text.
 */
private fun JsonObject.text(key: String): String? = get(key)
    ?.takeIf { it.isJsonPrimitive }?.asString?.trim()?.takeIf { it.isNotEmpty() }?.take(120)

/**
 * A non-numeric string makes asDouble throw, and runCatching turns that into null.
 */
private fun JsonObject.double(key: String): Double? = get(key)
    ?.takeIf { it.isJsonPrimitive }?.runCatching { asDouble }?.getOrNull()

/**
 * Fractions truncate toward zero, so 2.9 gives 2, and Kotlin's toInt clamps values beyond the Int
 * range.
 */
private fun JsonObject.int(key: String): Int? = double(key)?.toInt()

/**
 * Read as a long directly rather than through double; a value Gson can't read as a long gives
 * null.
 */
private fun JsonObject.long(key: String): Long? = get(key)
    ?.takeIf { it.isJsonPrimitive }?.runCatching { asLong }?.getOrNull()

/**
 * Null, JSON null and non-array input all give an empty list. Only the first 60 elements are
 * looked at, and any non-object among them is dropped.
 */
private fun JsonElement?.objects(): List<JsonObject> =
    if (this == null || !isJsonArray) emptyList() else asJsonArray.take(60).mapNotNull { it.takeIf(JsonElement::isJsonObject)?.asJsonObject }
