package com.zenvaria.tv.ui.screens.home

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.LruCache
import androidx.compose.ui.graphics.Color
import androidx.palette.graphics.Palette
import androidx.palette.graphics.Target
import coil.Coil
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.size.Precision
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Cache extracted dominant colors by image URL so they don't need re-extraction on revisit.
private val dominantColorCache = LruCache<String, Color>(100)

private val DefaultLandscapeAppBackground = Color(0xFF0D0D12)
internal val defaultLandscapeAppBackground: Color get() = DefaultLandscapeAppBackground

/**
 * Extract dominant color from an image URL by loading it as a bitmap via Coil
 * and analyzing pixels with Android Palette.
 * Returns a dark tinted background color on IO thread.
 */
suspend fun extractDominantColorFromUrl(
    context: Context,
    imageUrl: String?,
    fallback: Color = defaultLandscapeAppBackground
): Color {
    if (imageUrl.isNullOrBlank()) return fallback

    // A cache hit returns without switching to the IO dispatcher.
    dominantColorCache[imageUrl]?.let { return it }

    return withContext(Dispatchers.IO) {
        try {
            val imageLoader = Coil.imageLoader(context)
            val request = ImageRequest.Builder(context)
                .data(imageUrl)
                .size(64, 64) // Small size for fast color analysis
                .allowHardware(false) // Required for pixel access
                .precision(Precision.INEXACT)
                .build()

            val result = imageLoader.execute(request)
            val bitmap = (result as? SuccessResult)?.drawable
                ?.let { (it as? BitmapDrawable)?.bitmap }

            if (bitmap != null) {
                val dominant = extractDominantDarkColor(bitmap, fallback)
                // Only extracted colors are cached; fallbacks are not, so a failed load is retried
                // on the next call.
                dominantColorCache.put(imageUrl, dominant)
                dominant
            } else {
                fallback
            }
        } catch (_: Throwable) {
            fallback
        }
    }
}

/**
 * Extract a theme-appropriate dominant color from a bitmap.
 * Uses Android Palette to find the most prominent swatch, then converts
 * it to a dark app background that still carries the image hue.
 */
fun extractDominantDarkColor(bitmap: Bitmap, fallback: Color = defaultLandscapeAppBackground): Color {
    val palette = Palette.from(bitmap).generate()

    // Try the dominant swatch, then target swatches, then the most populous one
    val dominant = palette.swatches
    // Each lookup in this chain runs only when the previous one returns null, and the last step
    // picks the most populous swatch, so any non-empty palette yields a color.
    val swatch = palette.dominantSwatch
        ?: palette.getSwatchForTarget(Target.VIBRANT)
        ?: palette.getSwatchForTarget(Target.LIGHT_VIBRANT)
        ?: palette.getSwatchForTarget(Target.DARK_VIBRANT)
        ?: palette.getSwatchForTarget(Target.MUTED)
        ?: dominant.maxByOrNull { it.population }

    if (swatch != null) {
        return rgbToDominantDarkBackground(swatch.rgb)
    }

    return fallback
}

/** Keeps the hue of [rgb] but clamps saturation and lightness to a dark background tone. */
internal fun rgbToDominantDarkBackground(
    rgb: Int,
    targetLightness: Float = 0.095f,
    minSaturation: Float = 0.35f,
    maxSaturation: Float = 0.7f
): Color {
    val r = (rgb shr 16 and 0xFF) / 255f
    val g = (rgb shr 8 and 0xFF) / 255f
    val b = (rgb and 0xFF) / 255f
    val maxChannel = maxOf(r, g, b)
    val minChannel = minOf(r, g, b)
    val delta = maxChannel - minChannel

    // Near-grey inputs have an unstable hue, so they map to a neutral dark tone with a slight blue
    // lift, e.g. 0.095 gives roughly (0.095, 0.095, 0.109).
    if (delta < 0.05f) {
        val neutral = targetLightness.coerceIn(0.06f, 0.12f)
        return Color(
            red = neutral,
            green = neutral,
            blue = (neutral * 1.15f).coerceAtMost(1f),
            alpha = 1f
        )
    }

    val hue = when (maxChannel) {
        // Kotlin's % keeps the sign, so a negative hue is wrapped by adding 360 below.
        r -> 60f * (((g - b) / delta) % 6f)
        g -> 60f * (((b - r) / delta) + 2f)
        else -> 60f * (((r - g) / delta) + 4f)
    }.let { if (it < 0f) it + 360f else it }

    // This is the standard HSL saturation. The denominator is nonzero here because delta >= 0.05
    // rules out pure black and white.
    val originalSaturation = delta / (1f - kotlin.math.abs(2f * ((maxChannel + minChannel) / 2f) - 1f))
    val saturation = originalSaturation.coerceIn(minSaturation, maxSaturation)
    // Lightness stays in 0.07–0.12, so every result is a dark background whatever the input
    // brightness.
    val lightness = targetLightness.coerceIn(0.07f, 0.12f)

    val chroma = (1f - kotlin.math.abs(2f * lightness - 1f)) * saturation
    val x = chroma * (1f - kotlin.math.abs((hue / 60f) % 2f - 1f))
    val m = lightness - chroma / 2f

    // The sector index is 0–5. A hue of exactly 360 cannot occur after the wrap, and else covers
    // sector 5.
    val (rp, gp, bp) = when ((hue / 60f).toInt()) {
        0 -> Triple(chroma, x, 0f)
        1 -> Triple(x, chroma, 0f)
        2 -> Triple(0f, chroma, x)
        3 -> Triple(0f, x, chroma)
        4 -> Triple(x, 0f, chroma)
        else -> Triple(chroma, 0f, x)
    }

    return Color(
        red = (rp + m).coerceIn(0f, 1f),
        green = (gp + m).coerceIn(0f, 1f),
        blue = (bp + m).coerceIn(0f, 1f),
        alpha = 1f
    )
}
