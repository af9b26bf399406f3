/*
 * Sorts programme text into a fixed set of sports by finding known cue words and phrases as whole
 * words, and gives the order of the sport rails. Each GuideSport carries its shown title, its cues
 * and a lowercase id taken from its constant name.
 */
package com.zenvaria.tv.ui.screens.tv.live

import java.util.Locale

/**
 * The sports the guide sorts events into, with the name shown for each. [fromText] reads the
 * sport from a programme's category and title.
 */
enum class GuideSport(val title: String, private val cues: List<String>) {
    /**
     * Cues are lowercase and compared as whole words against normalised text, so a multi-word cue
     * matches only with single spaces between its words.
     */
    FOOTBALL("Football", listOf("football", "soccer", "premier league", "la liga", "laliga", "serie a", "bundesliga", "ligue 1", "champions league", "europa league", "fa cup", "mls", "futbol", "fútbol")),
    AMERICAN_FOOTBALL("American Football", listOf("american football", "nfl", "ncaaf", "college football", "super bowl")),
    BASKETBALL("Basketball", listOf("basketball", "nba", "wnba", "ncaab", "euroleague")),
    BASEBALL("Baseball", listOf("baseball", "mlb")),
    HOCKEY("Hockey", listOf("ice hockey", "hockey", "nhl")),
    RUGBY("Rugby", listOf("rugby", "six nations", "super rugby")),
    AUSTRALIAN_FOOTBALL("Australian Football", listOf("afl", "aussie rules", "australian football")),
    VOLLEYBALL("Volleyball", listOf("volleyball")),
    HANDBALL("Handball", listOf("handball")),
    TENNIS("Tennis", listOf("tennis", "atp", "wta", "wimbledon", "roland garros", "us open tennis")),
    MMA("MMA", listOf("mma", "ufc", "bellator", "boxing")),
    /**
     * The trailing space in "f1 " is trimmed before matching, so it acts as the plain word f1.
     */
    F1("Formula 1", listOf("formula 1", "formula one", "f1 ", "grand prix")),
    CRICKET("Cricket", listOf("cricket", "ipl", "test match", "t20")),
    GOLF("Golf", listOf("golf", "pga", "ryder cup")),
    /**
     * OTHER has no cues, so fromText never returns it; text naming no sport gives null.
     */
    OTHER("Other", emptyList());

    /** The sport's key in catalog ids, e.g. `sports_collection_football`. */
    val id: String get() = name.lowercase(Locale.ROOT)

    companion object {
        /** The order of the sport rails; sports not named here follow. */
        val railOrder: List<GuideSport> = listOf(
            FOOTBALL, BASKETBALL, AMERICAN_FOOTBALL, HOCKEY, BASEBALL, TENNIS, F1, MMA, RUGBY, CRICKET, GOLF
        )

        /** The sport a text names; the more specific cues are tried before the general ones. */
        fun fromText(text: String): GuideSport? {
            // Lowercases the text, turns each run of characters that are not letters or digits
            // into one space, and pads both ends, so "NFL-Week 3" becomes " nfl week 3 ". With the
            // cue also wrapped in spaces, it matches at either end but never inside a longer word,
            // so "nba" does not match "wnba".
            val value = " ${text.lowercase(Locale.ROOT).replace(Regex("[^\\p{L}\\p{N}]+"), " ")} "
            // American and Australian football are tried first because their texts also hold the
            // word football, which FOOTBALL would claim. The rest keep declaration order, so
            // "tennis and football" gives FOOTBALL.
            return listOf(AMERICAN_FOOTBALL, AUSTRALIAN_FOOTBALL)
                .plus(entries.filterNot { it == AMERICAN_FOOTBALL || it == AUSTRALIAN_FOOTBALL })
                .firstOrNull { sport -> sport.cues.any { cue -> " ${cue.trim()} " in value } }
        }
    }
}
