package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import java.util.Locale

/**
 * Looks up display text using the English string as the key.
 */
fun bt(en: String): String = BilingualStrings.get(en)

/**
 * Display text of the bilingual feature. The English text is the key; no other language's text is
 * bundled here, so [get] returns the key as given.
 */
object BilingualStrings {
    fun get(en: String): String = en

    /**
     * True for a Chinese locale that writes Traditional script: an explicit Hant script, or a
     * Taiwan, Hong Kong or Macau region without a script.
     */
    fun isTraditional(locale: Locale): Boolean {
        if (locale.language != "zh") return false
        return when (locale.script) {
            "Hant" -> true
            "Hans" -> false
            else -> locale.country.uppercase(Locale.ROOT) in setOf("TW", "HK", "MO")
        }
    }
}
