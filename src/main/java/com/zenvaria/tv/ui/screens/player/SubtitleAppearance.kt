/*
 * Turns the raw subtitle settings into a media3 caption style, typeface, fixed text size and
 * bottom padding on one SubtitleView. It uses LegacySubtitleAppearance's resolved values for
 * everything except the font.
 */
package com.zenvaria.tv.ui.screens.player

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.SubtitleView
import com.zenvaria.tv.ui.screens.player.subtitles.bilingual.LegacySubtitleAppearance

/**
 * Styles a [SubtitleView] with the subtitle appearance settings: size (a named size or a percent
 * of 24sp), height above the bottom, colour, style (bold outline, normal, background) and font;
 * embedded styles and font sizes of the cues are used only where asked.
 */
fun applySubtitleAppearance(
    view: SubtitleView,
    context: Context,
    sizePreference: String,
    sizePercent: Int,
    verticalPercent: Int,
    color: String,
    style: String,
    font: String,
    applyEmbeddedStyles: Boolean,
    applyEmbeddedFontSizes: Boolean,
) {
    val appearance = LegacySubtitleAppearance(
        size = sizePreference,
        sizePercent = sizePercent,
        color = color,
        verticalPercent = verticalPercent,
        style = style,
        font = font,
    )
    // Any style other than "normal", including "background", gets a bold typeface.
    val bold = appearance.resolvedStyle != "normal"
    val family = SubtitleFontOption.fromPreference(font)
    // A null family name makes Typeface.create use the system default family in the requested
    // weight.
    val typeface = Typeface.create(
        if (family == SubtitleFontOption.DEFAULT) null else family.preferenceValue,
        if (bold) Typeface.BOLD else Typeface.NORMAL,
    )
    val background = appearance.resolvedStyle == "background"
    view.setApplyEmbeddedStyles(applyEmbeddedStyles)
    view.setApplyEmbeddedFontSizes(applyEmbeddedFontSizes)
    // The arguments are foreground colour, background, window colour, edge type, edge colour and
    // typeface. The background style draws a translucent black box with no outline, and normal
    // also has no edge.
    view.setStyle(
        CaptionStyleCompat(
            Color.parseColor(appearance.resolvedColor),
            if (background) Color.argb(160, 0, 0, 0) else Color.TRANSPARENT,
            Color.TRANSPARENT,
            if (appearance.resolvedStyle == "normal" || background) CaptionStyleCompat.EDGE_TYPE_NONE else CaptionStyleCompat.EDGE_TYPE_OUTLINE,
            Color.BLACK,
            typeface,
        )
    )
    // Sizes are a percent of 24sp, so 100 gives 24sp and 150 gives 36sp.
    view.setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, appearance.resolvedSizePercent * BASE_SIZE_SP / 100f)
    // The bottom padding is a fraction of the view's height, so 10 becomes 0.1.
    view.setBottomPaddingFraction(appearance.resolvedVerticalPercent / 100f)
}

/** The size the percentages are taken of. */
private const val BASE_SIZE_SP = 24f
