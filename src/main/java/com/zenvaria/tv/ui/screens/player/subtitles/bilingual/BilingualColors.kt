package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import android.graphics.Color
import java.util.Locale

/**
 * Central definition of colours for the bilingual subtitle feature: named presets
 * plus hex parsing and normalisation.
 */
internal object BilingualColors {

    /** Named colour presets as (label, hex) pairs. */
    val PRESETS: List<Pair<String, String>> = listOf(
        Pair("White", "#FFFFFF"),
        Pair("Warm Yellow", "#F4D979"),
        Pair("Yellow", "#FFE600"),
        Pair("Light Gray", "#D0D0D0"),
        Pair("Cyan", "#7FE3FF"),
        Pair("Green", "#9CF28B"),
        Pair("Pink", "#FFB3D1"),
        Pair("Orange", "#FFB36B"),
    )

    /** Matches `RGB`, `RRGGBB` and `AARRGGBB` (ARGB with alpha prefix), each with or
     *  without a leading `#`. */
    private val HEX = Regex("^#?([0-9a-fA-F]{3}|[0-9a-fA-F]{6}|[0-9a-fA-F]{8})$")

    /** Returns an uppercase `#RRGGBB` or `#AARRGGBB` string (expanding `#RGB`), or null
     *  if [input] is not a hex colour we know how to render. */
    fun normalizeHex(input: String?): String? {
        val trimmed = input?.trim() ?: return null
        val match = HEX.matchEntire(trimmed) ?: return null
        var body = match.groupValues[1].uppercase(Locale.ROOT)
        // Each digit is doubled, so F0A becomes FF00AA.
        if (body.length == 3) body = body.map { "$it$it" }.joinToString("")
        return "#$body"
    }

    /** Parses a `#RRGGBB` or `#AARRGGBB` string into an ARGB int. Returns [fallback]
     *  for any input [normalizeHex] rejects. */
    fun parseArgb(hex: String?, fallback: Int = Color.WHITE): Int {
        val canonical = normalizeHex(hex) ?: return fallback
        val raw = canonical.substring(1)
        // This cannot throw, because HEX has already limited raw to at most 8 hex digits.
        val value = raw.toLong(16)
        // A six-digit value gets full opacity by setting alpha to FF. An eight-digit value keeps
        // its alpha, and toInt wraps values of 0x80000000 and above to negative ARGB ints.
        return if (raw.length == 6) value.or(0xFF000000).toInt() else value.toInt()
    }
}
