/*
 * Two pure string helpers. One picks the content language from settings, with fallbacks. The other
 * rewrites language tags into a single lower-case form, so tags written differently end up alike.
 */
package com.zenvaria.tv.util

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import java.util.Locale

private const val DEFAULT_APP_LANGUAGE = "en-US"

/**
 * The content language of [profileId] read from the settings preferences
 * ("profile_<id>_content_language"), falling back to the app-wide "content_language" and then
 * to "en-US".
 */
fun resolveAppLanguage(prefs: Preferences, profileId: String?): String {
    // A null or blank profile id skips the per-profile key.
    val profileValue = profileId?.takeIf { it.isNotBlank() }
        ?.let { prefs[stringPreferencesKey("profile_${it}_content_language")] }
    // A blank stored value counts as unset at both levels.
    return profileValue?.takeIf { it.isNotBlank() }
        ?: prefs[stringPreferencesKey("content_language")]?.takeIf { it.isNotBlank() }
        ?: DEFAULT_APP_LANGUAGE
}

/**
 * A language tag in lower case with '-' separators, its language part shortened to two letters
 * where ISO 639-1 has them ("ENG" -> "en", "ger_AT" -> "de-at"); other text is only trimmed and
 * lower-cased ("fil" and "english" stay as they are), and null or blank gives "".
 */
fun normalizeLanguageCode(code: String?): String {
    val raw = code?.trim()?.lowercase(Locale.ROOT)?.replace('_', '-').orEmpty()
    if (raw.isEmpty()) return ""
    val language = raw.substringBefore('-')
    // Everything after the first '-' is kept as it is, so "zh-hant-tw" stays "zh-hant-tw".
    val rest = raw.substringAfter('-', "")
    val shortLanguage = when {
        language == "iw" || language == "heb" -> "he"
        // Scans every ISO language for one whose three-letter code matches, so "eng" gives "en".
        // runCatching skips languages for which isO3Language throws. Bibliographic codes such as
        // "ger" find no match here and fall through to the table.
        language.length == 3 -> Locale.getISOLanguages()
            .firstOrNull { runCatching { Locale(it).isO3Language }.getOrNull() == language }
            ?: BIBLIOGRAPHIC_CODES[language]
            ?: language
        else -> language
    }
    return if (rest.isEmpty()) shortLanguage else "$shortLanguage-$rest"
}

/** ISO 639-2/B codes that differ from the terminology codes Locale knows. */
private val BIBLIOGRAPHIC_CODES = mapOf(
    "alb" to "sq", "arm" to "hy", "baq" to "eu", "bur" to "my", "chi" to "zh", "cze" to "cs",
    "dut" to "nl", "fre" to "fr", "geo" to "ka", "ger" to "de", "gre" to "el", "ice" to "is",
    "mac" to "mk", "mao" to "mi", "may" to "ms", "per" to "fa", "rum" to "ro", "slo" to "sk",
    "tib" to "bo", "wel" to "cy"
)
