package com.zenvaria.tv.ui.screens.music

import android.graphics.Bitmap
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.palette.graphics.Palette
import androidx.palette.graphics.Target

/** Background and accent colours for a cover. */
data class CoverColors(val background: Color, val accent: Color) {
    companion object {
        /**
         * The cover's colours from its palette: the first of vibrant, light vibrant, dominant, dark
         * vibrant and muted is the accent, and the background is the accent darkened; null when the
         * palette has none of them.
         */
        fun from(bitmap: Bitmap): CoverColors? {
            val palette = Palette.Builder(bitmap).maximumColorCount(16).generate()
            val rgb = palette.getSwatchForTarget(Target.VIBRANT)?.rgb
                ?: palette.getSwatchForTarget(Target.LIGHT_VIBRANT)?.rgb
                ?: palette.dominantSwatch?.rgb
                ?: palette.getSwatchForTarget(Target.DARK_VIBRANT)?.rgb
                ?: palette.getSwatchForTarget(Target.MUTED)?.rgb
                ?: return null
            val accent = Color(rgb)
            return CoverColors(background = lerp(accent, Color.Black, 0.7f), accent = accent)
        }
    }
}
