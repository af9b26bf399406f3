/*
 * Tests ContentRating.regionOf as a pure function that maps a language tag to a two-letter region.
 */
package com.zenvaria.tv.util

import org.junit.Assert.assertEquals
import org.junit.Test

/** The rating region of a content language. */
class ContentRatingTest {
    @Test
    fun anExplicitRegionWinsInEitherSeparatorAndCase() {
        assertEquals("GB", ContentRating.regionOf("en-GB"))
        assertEquals("BR", ContentRating.regionOf("pt_br"))
        assertEquals("AT", ContentRating.regionOf(" de-AT "))
        // A script subtag is not a region; the region after it is.
        assertEquals("TW", ContentRating.regionOf("zh-Hant-TW"))
    }

    @Test
    fun aBareLanguageMapsToItsMainCountry() {
        assertEquals("DE", ContentRating.regionOf("de"))
        assertEquals("JP", ContentRating.regionOf("JA"))
        // A bare language maps to a fixed country: nb gives NO, not a region derived from its
        // letters.
        assertEquals("NO", ContentRating.regionOf("nb"))
        // A script-only subtag leaves the language to decide.
        assertEquals("CN", ContentRating.regionOf("zh-Hans"))
    }

    @Test
    fun unknownBlankAndNullLanguagesFallBackToTheUs() {
        // Null, blank, unknown codes, a whole language name, and a numeric region such as 419 all
        // yield US.
        for (language in listOf(null, "", "  ", "xx", "english", "en-419")) {
            // The input's text, including "null", is the assertion message, so a failure names the
            // case.
            assertEquals(language.toString(), "US", ContentRating.regionOf(language))
        }
    }
}
