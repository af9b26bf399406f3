/*
 * Converts bilingual subtitle settings to and from JSON, passing values through sanitized() on
 * both encode and decode, so stored text and loaded objects are both cleaned.
 */
package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import kotlinx.serialization.json.Json

object BilingualSettingsCodec {
    const val PREF_NAME = "bilingual_subtitle_settings_v1"

    /**
     * Unknown keys are skipped, and coerceInputValues turns nulls for non-nullable fields and
     * unknown enum names into defaults, so differently shaped stored text still decodes.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        encodeDefaults = true
        coerceInputValues = true
    }

    fun encode(settings: BilingualSubtitleSettings): String =
        json.encodeToString(BilingualSubtitleSettings.serializer(), settings.sanitized())

    fun decode(raw: String?): BilingualSubtitleSettings =
        decodeOrNull(raw) ?: BilingualSubtitleSettings.DEFAULT

    /**
     * Null or blank input, and any exception while parsing, yield null; decode then substitutes
     * DEFAULT.
     */
    fun decodeOrNull(raw: String?): BilingualSubtitleSettings? {
        if (raw.isNullOrBlank()) return null
        return try {
            json.decodeFromString(BilingualSubtitleSettings.serializer(), raw).sanitized()
        } catch (_: Exception) {
            null
        }
    }
}
