/*
 * Collects one profile's bilingual subtitle choices into a single serializable value in which
 * every field has a default. sanitized brings a loaded or edited value back into range before use.
 * secondary resolves the stored language text to a SubtitleLanguage and falls back to the default
 * secondary when the text can't be parsed.
 */
package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import kotlinx.serialization.Serializable

/**
 * One profile's bilingual subtitle settings, stored as JSON by [BilingualSettingsCodec].
 *
 * [primaryLanguage] and [secondaryLanguage] are language identifiers as [SubtitleLanguage.parse]
 * reads them; [SubtitleLanguage.AUTO] means "no preference" for the primary and "the device's
 * language" for the secondary.
 */
@Serializable
data class BilingualSubtitleSettings(
    val mode: BilingualDisplayMode = BilingualDisplayMode.BILINGUAL,
    val smartEnabled: Boolean = false,
    val generationMode: BilingualGenerationMode = BilingualGenerationMode.AUTO,
    val primaryLanguage: String = SubtitleLanguage.AUTO,
    val secondaryLanguage: String = SubtitleLanguage.AUTO,
    val original: BilingualLineStyle = BilingualLineStyle(),
    val translation: BilingualLineStyle = DEFAULT_TRANSLATION_STYLE,
    val order: BilingualOrder = BilingualOrder.ORIGINAL_FIRST,
    /** Distance of the lowest line from the bottom edge, in percent of the video height. */
    val bottomPercent: Int = 8,
    /** The legacy single-subtitle appearance these settings were last reconciled with. */
    val legacyAppearance: LegacySubtitleAppearance? = null,
) {
    /** The language translations and merged secondary tracks are wanted in. */
    val secondary: SubtitleLanguage
        get() = SubtitleLanguage.parse(secondaryLanguage) ?: SubtitleLanguage.defaultSecondary()

    /** Values clamped to their ranges; blank language choices become [SubtitleLanguage.AUTO]. */
    fun sanitized(): BilingualSubtitleSettings = copy(
        primaryLanguage = primaryLanguage.trim().ifEmpty { SubtitleLanguage.AUTO },
        secondaryLanguage = secondaryLanguage.trim().ifEmpty { SubtitleLanguage.AUTO },
        original = original.sanitized(),
        translation = translation.sanitized(DEFAULT_TRANSLATION_STYLE),
        bottomPercent = bottomPercent.coerceIn(0, 90),
    )

    companion object {
        // The translation line defaults to a smaller, tinted style; sanitized passes it as the
        // fallback, so an unreadable translation colour returns to this tint rather than to white.
        private val DEFAULT_TRANSLATION_STYLE = BilingualLineStyle(sizeSp = 20, textColorHex = "#F4D979")
        // Equal to a value with every field at its default.
        val DEFAULT = BilingualSubtitleSettings()
    }
}
