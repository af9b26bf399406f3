/*
 * Picks the country whose age ratings and release dates apply for a given content language.
 */
package com.zenvaria.tv.util

import java.util.Locale

/** Region rules for age ratings and release dates. */
object ContentRating {
    private const val DEFAULT_REGION = "US"

    /** Countries whose ratings stand for a language given without a region. */
    private val LANGUAGE_REGIONS = mapOf(
        "en" to "US",
        "de" to "DE",
        "fr" to "FR",
        "es" to "ES",
        "it" to "IT",
        "pt" to "BR",
        "nl" to "NL",
        "ja" to "JP",
        "ko" to "KR",
        "zh" to "CN",
        "ru" to "RU",
        "sv" to "SE",
        "da" to "DK",
        "nb" to "NO",
        "no" to "NO",
        "fi" to "FI",
        "pl" to "PL",
        "tr" to "TR",
        "cs" to "CZ",
        "hu" to "HU",
        "el" to "GR",
        "he" to "IL",
        "ar" to "SA",
        "hi" to "IN",
        "th" to "TH",
        "id" to "ID",
        "vi" to "VN",
        "uk" to "UA",
        "ro" to "RO"
    )

    /**
     * The two-letter region of a content language such as "en-GB" or "pt_BR"; a language without
     * a region maps to its main country ("de" -> "DE"), and anything else to "US".
     */
    fun regionOf(language: String?): String {
        // Null or blank input gives no usable parts and ends at "US".
        val parts = language?.trim()?.replace('_', '-')?.split('-').orEmpty()
        // The first later part made of two letters is the region, so "zh-Hant-TW" gives "TW".
        // "es-419" has no such part, so its language "es" maps to "ES".
        val region = parts.drop(1).firstOrNull { it.length == 2 && it.all(Char::isLetter) }
        if (region != null) return region.uppercase(Locale.ROOT)
        val lang = parts.firstOrNull()?.lowercase(Locale.ROOT).orEmpty()
        return LANGUAGE_REGIONS[lang] ?: DEFAULT_REGION
    }
}
