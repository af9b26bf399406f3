/*
 * Holds sports event artwork and the text normalisation that lets one event be matched across
 * sources. Titles are reduced to an accent-free lowercase key, and two-sided titles become an
 * identity that does not depend on team order. toSportsEventArtwork turns a catalog preview into
 * artwork keyed by that identity. The fixture and broadcaster types carry what the metadata
 * service adds.
 */
package com.zenvaria.tv.data.model

import com.zenvaria.tv.data.api.StremioMetaPreview
import java.text.Normalizer
import java.time.Instant

/**
 * Artwork and, where known, the fixture of one sports event, from a sports add-on catalog or the
 * sports metadata service. [key] is the normalized title used to match guide programmes.
 */
data class SportsEventArtwork(
    val key: String,
    val title: String,
    val background: String,
    val homeTeam: String? = null,
    val awayTeam: String? = null,
    val homeBadge: String? = null,
    val awayBadge: String? = null,
    val startsAt: Long? = null,
    val genres: List<String> = emptyList(),
    val fixture: SportsFixture? = null,
    val source: String? = null,
)

/**
 * A fixture as the metadata service reports it. [status] is "scheduled", "live", "finished" or
 * "postponed"; [observedAt] is when that status was read.
 */
data class SportsFixture(
    val id: String,
    val status: String,
    val observedAt: Long,
    val league: String? = null,
    val homeScore: Int? = null,
    val awayScore: Int? = null,
    val broadcasters: List<SportsBroadcaster> = emptyList(),
)

/** A channel that carries a fixture in [country]. */
data class SportsBroadcaster(
    val name: String,
    val country: String,
)

/**
 * Any run of characters other than a-z and 0-9 becomes one space; it applies after lowercasing and
 * accent removal.
 */
private val artworkKeyNoise = Regex("[^a-z0-9]+")
/**
 * Mn is the nonspacing-mark category, which NFD decomposition moves accents into, so "é" ends as
 * "e".
 */
private val diacritics = Regex("\\p{Mn}+")

/** Lower-case letters and digits of [name] without accents, words separated by one space. */
fun sportsArtworkKey(name: String): String =
    Normalizer.normalize(name.lowercase(), Normalizer.Form.NFD)
        .replace(diacritics, "")
        .replace(artworkKeyNoise, " ")
        .trim()

/**
 * Separators need whitespace on both sides: v, vs, v., vs., versus, at, a hyphen, an en or em
 * dash, or @. So "Real Madrid - Barcelona" splits, but "Saint-Etienne" does not.
 */
private val identitySides = Regex("\\s+(?:vs?\\.?|versus|at|[-–—@])\\s+", RegexOption.IGNORE_CASE)

/**
 * The title's identity for matching one event across channels: the part after any "...: " prefix,
 * its two sides keyed and sorted, so "A vs B" and "B - A" meet.
 */
fun String.sportsEventIdentity(): String {
    /**
     * Only the text after the first ": " is kept, and without one the whole title stays. Example:
     * "Premier League: Arsenal vs Chelsea" keeps "Arsenal vs Chelsea".
     */
    val body = substringAfter(": ").trim()
    val sides = body.split(identitySides).map(::sportsArtworkKey).filter { it.isNotEmpty() }
    /**
     * Sorting makes team order irrelevant: "Chelsea - Arsenal" and "Arsenal vs Chelsea" both give
     * "arsenal|chelsea". One side or more than two falls back to the plain key of the body.
     */
    return if (sides.size == 2) sides.sorted().joinToString("|") else sportsArtworkKey(body)
}

/**
 * Unlike identitySides, this pattern does not split on hyphens, dashes or "at", so team names come
 * only from v, vs, versus or @ titles.
 */
private val metaSides = Regex("\\s+(?:vs?\\.?|versus|@)\\s+", RegexOption.IGNORE_CASE)

/**
 * Artwork of an add-on catalog entry; null without a name or an http(s) background or poster.
 * A "Home vs Away" name gives the two teams.
 */
fun StremioMetaPreview.toSportsEventArtwork(): SportsEventArtwork? {
    val title = name?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    // The background is preferred, and the poster is used only when there is no http(s)
    // background.
    val image = safeSportsImage(background) ?: safeSportsImage(poster) ?: return null
    val sides = title.substringAfter(": ").split(metaSides).map { it.trim() }.filter { it.isNotEmpty() }
    return SportsEventArtwork(
        key = title.sportsEventIdentity(),
        title = title,
        background = image,
        homeTeam = sides.takeIf { it.size == 2 }?.get(0),
        awayTeam = sides.takeIf { it.size == 2 }?.get(1),
        startsAt = released?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() },
        genres = genres.orEmpty(),
        source = "addon",
    )
}
