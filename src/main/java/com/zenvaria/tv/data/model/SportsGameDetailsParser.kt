/*
 * Turns a JSON match-details document into a SportsGameDetails and trims its standings for
 * display. parseSportsGameDetails reads each group through the private helpers below, which turn
 * wrong types, blanks and excess entries into nulls or empty lists instead of failing. A thrown
 * parse or cast error makes the whole result null. aroundHighlighted works on the parsed standings
 * and needs no other state.
 */
@file:JvmName("SportsGameDetailsKt")

package com.zenvaria.tv.data.model

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

private val formResult = setOf("W", "D", "L")
private val isoDay = Regex("""^\d{4}-\d{2}-\d{2}$""")

/**
 * Picks at most [limit] rows: each highlighted row with its neighbours, filled up from the
 * top of the table, in table order. Without highlighted rows the first [limit] rows are used.
 */
fun List<SportsStandingRow>.aroundHighlighted(limit: Int = 8): List<SportsStandingRow> {
    if (size <= limit) return this
    val focus = withIndex().filter { it.value.highlight }.map { it.index }
    if (focus.isEmpty()) return take(limit)
    // Each highlighted index adds itself and its in-range neighbours. With 10 rows, limit 8 and
    // index 6 highlighted, this gives {5, 6, 7}.
    val picked = focus.flatMapTo(sortedSetOf()) { i -> ((i - 1)..(i + 1)).filter { it in indices } }
    var next = 0
    // Fills from the top with unused indices, so the example gains 0 to 4 and shows rows 0 to 7.
    // If many rows are highlighted, take(limit) keeps the lowest indices.
    while (picked.size < limit && next < size) picked.add(next++)
    return picked.sorted().take(limit).map { this[it] }
}

/**
 * Parses a version 1 details document, or returns null when it is malformed or of another
 * version. Every group is optional and capped in size; invalid entries are skipped.
 */
fun parseSportsGameDetails(body: String): SportsGameDetails? = runCatching {
    val root = JsonParser.parseString(body).asJsonObject
    // runCatching is inline, so this returns null from the whole function. A version of 1.5 also
    // passes, because optionalInt truncates it to 1.
    if (root.optionalInt("version") != 1) return null
    val form = root.getAsJsonObject("form")
    SportsGameDetails(
        status = root.optionalText("status") ?: "scheduled",
        periods = root["periods"].objectsOf(20).mapNotNull { o ->
            SportsPeriodScore(
                label = o.optionalText("label")?.take(6) ?: return@mapNotNull null,
                home = o.optionalInt("home") ?: return@mapNotNull null,
                away = o.optionalInt("away") ?: return@mapNotNull null,
            )
        },
        standingsTitle = root.optionalText("standingsTitle"),
        standings = root["standings"].objectsOf(40).mapIndexedNotNull { index, o ->
            SportsStandingRow(
                rank = o.optionalInt("rank") ?: (index + 1),
                team = o.optionalText("team") ?: return@mapIndexedNotNull null,
                played = o.optionalInt("played"),
                won = o.optionalInt("won"),
                drawn = o.optionalInt("drawn"),
                lost = o.optionalInt("lost"),
                difference = o.optionalInt("difference"),
                points = o.optionalInt("points"),
                highlight = o["highlight"]?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false,
            )
        },
        homeForm = resultForms(form, "home"),
        awayForm = resultForms(form, "away"),
        headToHead = root["headToHead"].objectsOf(5).mapNotNull { o ->
            SportsPastMatch(
                date = o.optionalText("date")?.takeIf(isoDay::matches) ?: return@mapNotNull null,
                home = o.optionalText("homeTeam") ?: return@mapNotNull null,
                away = o.optionalText("awayTeam") ?: return@mapNotNull null,
                homeScore = o.optionalInt("homeScore") ?: return@mapNotNull null,
                awayScore = o.optionalInt("awayScore") ?: return@mapNotNull null,
            )
        },
    )
}.getOrNull()

/**
 * The five-entry cut comes before filtering, so entries other than "W", "D" or "L" shorten the
 * result. A missing form object gives an empty list.
 */
private fun resultForms(obj: JsonObject?, key: String): List<String> =
    obj?.get(key)?.takeIf { it.isJsonArray }?.asJsonArray?.take(5)
        ?.mapNotNull { it.takeIf(JsonElement::isJsonPrimitive)?.asString?.takeIf(formResult::contains) }
        .orEmpty()

/**
 * Numbers come back as their text. Blank values become null, and longer values are cut to 120
 * characters.
 */
private fun JsonObject.optionalText(key: String): String? = get(key)
    ?.takeIf { it.isJsonPrimitive }?.asString?.trim()?.takeIf { it.isNotEmpty() }
    ?.take(120)

/**
 * Numeric strings are parsed and fractions truncate toward zero, so 2.7 gives 2. Booleans and
 * non-numeric text throw inside runCatching and give null.
 */
private fun JsonObject.optionalInt(key: String): Int? = get(key)
    ?.takeIf { it.isJsonPrimitive }?.runCatching { asDouble.toInt() }?.getOrNull()

private fun JsonElement?.objectsOf(limit: Int): List<JsonObject> {
    if (this == null || !isJsonArray) return emptyList()
    // Non-object entries are dropped after the cap, so they still use up the limit.
    return asJsonArray.take(limit).mapNotNull { if (it.isJsonObject) it.asJsonObject else null }
}
