/*
 * Describes how one bilingual line is drawn, with a default for every property, and is
 * @Serializable so it can be kept in the settings JSON. sanitized repairs a style before use: the
 * size is clamped, colours are normalised and the font is mapped to a known option, with the
 * caller's defaults supplying any colour that can't be read.
 */
package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import com.zenvaria.tv.ui.screens.player.SubtitleFontOption
import kotlinx.serialization.Serializable

/**
 * Appearance of one bilingual line (the original or the translation).
 */
@Serializable
data class BilingualLineStyle(
    val visible: Boolean = true,
    val sizeSp: Int = 24,
    val textColorHex: String = "#FFFFFF",
    /** A [SubtitleFontOption.preferenceValue]. */
    val fontFamily: String = SubtitleFontOption.DEFAULT.preferenceValue,
    val bold: Boolean = true,
    val outline: SubtitleOutline = SubtitleOutline.THIN,
    val outlineColorHex: String = "#000000",
    val shadow: Boolean = false,
    val background: Boolean = false,
) {
    /**
     * Size clamped to [MIN_SIZE_SP]..[MAX_SIZE_SP], colours normalised to upper-case hex (an
     * unreadable colour falls back to this style's default) and the font to a known option.
     */
    fun sanitized(defaults: BilingualLineStyle = BilingualLineStyle()): BilingualLineStyle = copy(
        sizeSp = sizeSp.coerceIn(MIN_SIZE_SP, MAX_SIZE_SP),
        textColorHex = BilingualColors.normalizeHex(textColorHex) ?: defaults.textColorHex,
        fontFamily = SubtitleFontOption.fromPreference(fontFamily).preferenceValue,
        outlineColorHex = BilingualColors.normalizeHex(outlineColorHex) ?: defaults.outlineColorHex,
    )

    companion object {
        // With these bounds, a stored size of 100 becomes 72 and one of 4 becomes 10.
        const val MIN_SIZE_SP = 10
        const val MAX_SIZE_SP = 72
    }
}
