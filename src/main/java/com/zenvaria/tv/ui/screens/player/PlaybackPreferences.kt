/*
 * Turns the primary and secondary audio-language settings into an ordered lookup, and holds
 * preference key names.
 */
package com.zenvaria.tv.ui.screens.player

/**
 * Entries are trimmed, and blank ones or "none" in any case are dropped. Duplicates are removed
 * ignoring case, so (" en ", "EN") gives ["en"].
 */
internal fun preferredAudioLanguageList(preferred: String, secondary: String): Array<String> =
    listOf(preferred, secondary)
        .map { it.trim() }
        .filter { it.isNotEmpty() && !it.equals("none", ignoreCase = true) }
        .distinctBy { it.lowercase() }
        .toTypedArray()

/**
 * Tries the primary code first, then the secondary. The secondary is skipped when blank or equal
 * to the primary ignoring case, but "none" is not filtered there. Returns null if neither code
 * matches.
 */
internal fun <T> pickAudioTrackByLanguage(
    tracks: List<T>,
    preferredCode: String,
    secondaryCode: String,
    findIndex: (List<T>, String) -> Int?,
): Int? {
    val primary = preferredCode.trim()
    if (primary.isNotEmpty() && !primary.equals("none", ignoreCase = true)) {
        findIndex(tracks, primary)?.let { return it }
    }
    val secondary = secondaryCode.trim()
    if (secondary.isNotEmpty() && !secondary.equals(primary, ignoreCase = true)) {
        findIndex(tracks, secondary)?.let { return it }
    }
    return null
}

internal const val AUTO_SOURCE_FAILOVER_PREF = "auto_source_failover"
internal const val SECONDARY_AUDIO_LANGUAGE_PREF = "secondary_audio_language"
internal const val EXTERNAL_PLAYER_PREF = "external_player"
