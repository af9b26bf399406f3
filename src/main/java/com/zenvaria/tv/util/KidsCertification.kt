/*
 * Reads TMDB certification lists for one region into an age. Each certification is looked up in
 * the region's named table; failing that, its first one- or two-digit number is taken. The
 * youngest age across entries wins, e.g. releases rated 16 and 12 give 12. Entries that yield no
 * age are skipped, so null means none did.
 */
package com.zenvaria.tv.util

import com.zenvaria.tv.data.api.TmdbContentRatingsResponse
import com.zenvaria.tv.data.api.TmdbReleaseDatesResponse
import java.util.Locale

/**
 * Turns TMDB certifications into the youngest age a title is certified for, in one region
 * ([ContentRating.regionOf]). Null when the region has no certification that maps to an age.
 */
object KidsCertification {

    /** Named certifications per region; anything else is read as a plain age ("12", "FSK 16", "+13"). */
    private val NAMED = mapOf(
        "US" to mapOf(
            "G" to 0, "PG" to 8, "PG-13" to 13, "R" to 17, "NC-17" to 18,
            "TV-Y" to 0, "TV-Y7" to 7, "TV-Y7-FV" to 7, "TV-G" to 0, "TV-PG" to 10, "TV-14" to 14, "TV-MA" to 17
        ),
        "GB" to mapOf("U" to 0, "PG" to 8, "12A" to 12, "R18" to 18),
        "IE" to mapOf("G" to 0, "PG" to 8, "12A" to 12, "15A" to 15),
        "CA" to mapOf("G" to 0, "PG" to 8, "14A" to 14, "18A" to 18, "R" to 18, "C" to 0, "C8" to 8, "14+" to 14, "18+" to 18),
        "AU" to mapOf("G" to 0, "PG" to 8, "M" to 15, "MA15+" to 15, "R18+" to 18, "X18+" to 18, "P" to 0, "C" to 0),
        "NZ" to mapOf("G" to 0, "PG" to 8, "M" to 16),
        "FR" to mapOf("U" to 0, "TP" to 0),
        "BR" to mapOf("L" to 0, "AL" to 0),
        "NL" to mapOf("AL" to 0),
        "ES" to mapOf("APTA" to 0, "A" to 0, "TP" to 0),
        "IT" to mapOf("T" to 0),
        "JP" to mapOf("G" to 0, "PG12" to 12, "R15+" to 15, "R18+" to 18),
        "KR" to mapOf("ALL" to 0, "전체관람가" to 0),
        "IN" to mapOf("U" to 0, "UA" to 12, "U/A" to 12, "A" to 18, "S" to 18)
    )

    /**
     * The first run of one or two digits: "FSK 16" gives 16, "+13" gives 13.
     */
    private val DIGITS = Regex("(\\d{1,2})")

    /** The region's youngest certified age of a movie over its release dates. */
    fun forMovie(response: TmdbReleaseDatesResponse, region: String): Int? =
        response.results
            .filter { it.iso31661.equals(region, ignoreCase = true) }
            .flatMap { country -> country.releaseDates.mapNotNull { ageOf(it.certification, region) } }
            .minOrNull()

    /** The region's certified age of a series. */
    fun forTv(response: TmdbContentRatingsResponse, region: String): Int? =
        response.results
            .filter { it.iso31661.equals(region, ignoreCase = true) }
            .mapNotNull { ageOf(it.rating, region) }
            .minOrNull()

    private fun ageOf(certification: String?, region: String): Int? {
        val value = certification?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        val upper = value.uppercase(Locale.ROOT)
        // Names match after upper-casing and win over digits: "pg-13" in US gives 13, and "UA" in
        // IN gives 12 with no digits. A region missing from NAMED uses digits only, so "PG" there
        // gives null.
        NAMED[region.uppercase(Locale.ROOT)]?.get(upper)?.let { return it }
        // Ages outside 0..21 are dropped.
        return DIGITS.find(upper)?.groupValues?.get(1)?.toIntOrNull()?.takeIf { it in 0..21 }
    }
}
