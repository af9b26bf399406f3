package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Bilingual dual-subtitle mode.
 */
@Serializable
enum class BilingualDisplayMode {
    /** Only the original (source-language) cue. */
    @SerialName("original")
    ORIGINAL_ONLY,
    /** Only the translation. */
    @SerialName("translation")
    TRANSLATION_ONLY,
    /** Original + translation together. */
    @SerialName("bilingual")
    BILINGUAL,
    /** Dual subtitles disabled. */
    @SerialName("off")
    OFF;

    /** Whether this mode needs an async translation to do its job. */
    val needsTranslation: Boolean
        get() = this == TRANSLATION_ONLY || this == BILINGUAL
}
