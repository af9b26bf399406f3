/*
 * Tests resolveAppLanguage over an in-memory Preferences object and tests normalizeLanguageCode on
 * raw strings. Both are pure functions, so no data store or context is involved.
 */
package com.zenvaria.tv.util

import androidx.datastore.preferences.core.mutablePreferencesOf
import androidx.datastore.preferences.core.stringPreferencesKey
import org.junit.Assert.assertEquals
import org.junit.Test

/** The content language a profile reads, and how language codes are normalised. */
class AppLanguageTest {
    private val appWide = stringPreferencesKey("content_language")
    /**
     * A per-profile key embeds the id; an empty id would give profile__content_language, which the
     * tests below show is never read.
     */
    private fun profileKey(id: String) = stringPreferencesKey("profile_${id}_content_language")

    @Test
    fun theProfileValueWinsThenTheAppWideValueThenEnUs() {
        val prefs = mutablePreferencesOf(appWide to "de-DE", profileKey("p1") to "fr-FR")
        // The profile value wins, then the app-wide value, then en-US.
        assertEquals("fr-FR", resolveAppLanguage(prefs, "p1"))
        assertEquals("de-DE", resolveAppLanguage(prefs, "p2"))
        assertEquals("de-DE", resolveAppLanguage(prefs, null))
        assertEquals("en-US", resolveAppLanguage(mutablePreferencesOf(), "p1"))
    }

    @Test
    fun blankStoredValuesAndABlankProfileIdAreSkipped() {
        // A profile value of a single space is treated as missing, and an empty id skips the
        // profile lookup.
        val prefs = mutablePreferencesOf(appWide to "es-ES", profileKey("p1") to " ", profileKey("") to "it-IT")
        assertEquals("es-ES", resolveAppLanguage(prefs, "p1"))
        assertEquals("es-ES", resolveAppLanguage(prefs, ""))
        // A blank app-wide value also falls through to en-US.
        assertEquals("en-US", resolveAppLanguage(mutablePreferencesOf(appWide to ""), "p1"))
    }

    @Test
    fun threeLetterCodesShortenToTwoLettersAndTheRestIsLowerCasedWithDashes() {
        // Three-letter codes shorten to two letters, whether bibliographic like ger and fre or
        // terminology like deu. Underscores become dashes, the region is lower-cased, and the old
        // code iw becomes he.
        assertEquals("en", normalizeLanguageCode("ENG"))
        assertEquals("de-at", normalizeLanguageCode("ger_AT"))
        assertEquals("de", normalizeLanguageCode("deu"))
        assertEquals("fr", normalizeLanguageCode("fre"))
        assertEquals("he", normalizeLanguageCode("iw"))
        assertEquals("he-il", normalizeLanguageCode("heb-IL"))
        assertEquals("pt-br", normalizeLanguageCode(" pt_BR "))
    }

    @Test
    fun textWithoutAnIsoShortFormIsOnlyTrimmedAndLowerCased() {
        // FIL has no two-letter form, so it is only lower-cased. Null and blank input both give an
        // empty string.
        assertEquals("fil", normalizeLanguageCode("FIL"))
        assertEquals("english", normalizeLanguageCode(" English "))
        assertEquals("", normalizeLanguageCode(null))
        assertEquals("", normalizeLanguageCode("   "))
    }
}
