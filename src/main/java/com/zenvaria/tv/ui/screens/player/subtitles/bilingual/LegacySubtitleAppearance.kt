/*
 * Maps an older, serializable subtitle-appearance record onto BilingualSubtitleSettings. Every
 * field is optional, and the resolved getters turn missing or named values into concrete
 * percentages, hex colors, fonts and style keywords. initialize copies the record into settings
 * only when no legacyAppearance is stored yet, then stores itself there. resolve later applies a
 * newer record as changes measured against that stored one. Both paths end with sanitized().
 */
package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import com.zenvaria.tv.ui.screens.player.SubtitleFontOption
import kotlinx.serialization.Serializable
import kotlin.math.roundToInt

@Serializable
data class LegacySubtitleAppearance(
    val size: String? = null,
    val sizePercent: Int? = null,
    val color: String? = null,
    val position: String? = null,
    val verticalPercent: Int? = null,
    val style: String? = null,
    val font: String? = null,
    val stylized: Boolean? = null
) {
    /**
     * An explicit sizePercent wins over the named size, and unknown or null names give 100. The
     * clamp covers both sources, so a sizePercent of 300 becomes 250.
     */
    val resolvedSizePercent: Int
        get() = (sizePercent ?: when (size?.lowercase()) {
            "small" -> 80
            "large" -> 120
            "extra large" -> 140
            else -> 100
        }).coerceIn(50, 250)

    /**
     * An explicit verticalPercent wins over the named position, and an unknown or null position
     * gives 2. The result is clamped to 1..88, so 0 becomes 1.
     */
    val resolvedVerticalPercent: Int
        get() = (verticalPercent ?: when (position?.lowercase()) {
            "low" -> 8
            "medium" -> 15
            "high" -> 25
            "top" -> 88
            else -> 2
        }).coerceIn(1, 88)

    /**
     * The four names map to fixed hex values. Any other value goes through
     * BilingualColors.normalizeHex, and white is used when that yields null.
     */
    internal val resolvedColor: String
        get() = when (color?.lowercase()) {
            "yellow" -> "#FFFF00"
            "cyan" -> "#00FFFF"
            "green" -> "#00FF00"
            "red" -> "#FF0000"
            else -> BilingualColors.normalizeHex(color) ?: "#FFFFFF"
        }

    private val resolvedFont: String
        get() = SubtitleFontOption.fromPreference(font).preferenceValue

    /**
     * Null style counts as "bold", which applyStyle turns into bold text with a thin outline.
     */
    internal val resolvedStyle: String
        get() = style?.lowercase() ?: "bold"

    fun initialize(
        settings: BilingualSubtitleSettings,
        hasBilingualSettings: Boolean
    ): BilingualSubtitleSettings {
        // Settings that already carry a legacy record are returned unchanged. Later legacy changes
        // must go through resolve instead.
        if (settings.legacyAppearance != null) return settings
        // Existing bilingual settings only get the record attached. Otherwise the legacy fields
        // overwrite both line styles and, if a position was given, bottomPercent.
        val base = if (hasBilingualSettings) {
            settings
        } else {
            settings.copy(
                bottomPercent = if (position == null && verticalPercent == null) {
                    settings.bottomPercent
                } else {
                    resolvedVerticalPercent
                },
                original = migrateLine(settings.original),
                translation = migrateLine(settings.translation)
            )
        }
        return base.copy(legacyAppearance = this).sanitized()
    }

    fun resolve(settings: BilingualSubtitleSettings): BilingualSubtitleSettings {
        val previous = settings.legacyAppearance ?: return settings
        // If the previous size was 100% and the new one is 120%, the multiplier is 1.2, so a 24sp
        // line becomes 29sp. If the previous vertical value was 2 and the new one is 15,
        // bottomPercent grows by 13.
        val sizeMultiplier = resolvedSizePercent.toFloat() / previous.resolvedSizePercent
        val verticalDelta = resolvedVerticalPercent - previous.resolvedVerticalPercent
        return settings.copy(
            original = resolveLine(sizeMultiplier, this, previous, settings.original),
            translation = resolveLine(sizeMultiplier, this, previous, settings.translation),
            bottomPercent = settings.bottomPercent + verticalDelta
        ).copy(legacyAppearance = this).sanitized()
    }

    // Legacy size percentages are relative to a 24sp base size.
    private fun migrateLine(line: BilingualLineStyle): BilingualLineStyle {
        // Each legacy field is applied only when it is set, so unset fields leave the line
        // untouched. For example, "large" gives 120 * 24 / 100 = 28.8, which rounds to 29sp.
        var result = if (size != null || sizePercent != null) {
            line.copy(sizeSp = (resolvedSizePercent * 24.0f / 100f).roundToInt())
        } else {
            line
        }
        if (color != null) {
            result = result.copy(textColorHex = resolvedColor)
        }
        if (style != null) {
            result = applyStyle(result)
        }
        if (font != null) {
            result = result.copy(fontFamily = resolvedFont)
        }
        return result
    }

    /**
     * "normal" gives plain text with no outline. "background" gives bold text with no outline and
     * a background. Any other style gives bold text with a thin black outline. Shadow is always
     * turned off.
     */
    private fun applyStyle(line: BilingualLineStyle): BilingualLineStyle = line.copy(
        bold = resolvedStyle != "normal",
        outline = when (resolvedStyle) {
            "normal", "background" -> SubtitleOutline.NONE
            else -> SubtitleOutline.THIN
        },
        outlineColorHex = "#000000",
        shadow = false,
        background = resolvedStyle == "background"
    )

    companion object {
        // Size is always scaled. Color, font and style overwrite the line only when their resolved
        // values differ between the new and previous records, so a line's own values stay in place
        // when that legacy field did not change.
        private fun resolveLine(
            sizeMultiplier: Float,
            legacy: LegacySubtitleAppearance,
            original: LegacySubtitleAppearance,
            line: BilingualLineStyle
        ): BilingualLineStyle {
            var result = line.copy(
                sizeSp = (line.sizeSp * sizeMultiplier).roundToInt()
            )
            if (legacy.resolvedColor != original.resolvedColor) {
                result = result.copy(textColorHex = legacy.resolvedColor)
            }
            if (legacy.resolvedFont != original.resolvedFont) {
                result = result.copy(fontFamily = legacy.resolvedFont)
            }
            if (legacy.resolvedStyle != original.resolvedStyle) {
                result = legacy.applyStyle(result)
            }
            return result
        }
    }
}
