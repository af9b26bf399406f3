package com.zenvaria.tv.ui.screens.tv.live

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.compose.ui.graphics.Color
import androidx.palette.graphics.Palette
import androidx.palette.graphics.Target
import coil.Coil
import coil.request.ImageRequest
import coil.request.SuccessResult
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Team accent colours: sampled once from a team's badge image and cached for the process,
 * or stored explicitly per team name.
 */
internal object SportsTeamColors {
    // 0 = analysed without a usable colour, so never retried.
    private val cache = ConcurrentHashMap<String, Int>()
    /** Colours stored for specific team names. Keys are trimmed and lowercased. */
    private val byTeam = ConcurrentHashMap<String, Int>()

    /** Known badge colour without analysing anything. */
    fun cached(url: String?): Color? =
        url?.let { cache[it] }?.takeIf { it != 0 }?.let(::Color)

    /** Stores the colour for a team name. */
    fun store(name: String, color: Color) {
        // Same trim and lowercase as forTeam, so " Arsenal " and "arsenal" share one entry.
        byTeam[name.trim().lowercase(Locale.ROOT)] = color.toArgbInt()
    }

    /** The colour stored for this team name, or null when none was stored. */
    fun forTeam(name: String): Color? =
        byTeam[name.trim().lowercase(Locale.ROOT)]?.let(::Color)

    /** True once [load] has answered for this badge (colour or not). */
    fun known(url: String?): Boolean = url != null && cache.containsKey(url)

    /**
     * The badge's sampled colour, or null when the image offers none. Cached answers return
     * without decoding; fresh bitmaps are analysed off the main thread.
     */
    suspend fun load(context: Context, url: String): Color? {
        // A cached 0 answers null, so badges without a usable colour are never analysed twice.
        cache[url]?.let { return it.takeIf { v -> v != 0 }?.let(::Color) }
        // Software bitmap: Palette reads the pixels on the CPU, which a hardware bitmap doesn't allow.
        val request =
            ImageRequest.Builder(context)
                .data(url)
                .size(64, 64)
                .allowHardware(false)
                .memoryCacheKey("sports-badge-colour|$url")
                .build()
        // A failed or non-bitmap load returns null without caching, so the badge is tried again
        // next call.
        val bitmap: Bitmap =
            (Coil.imageLoader(context).execute(request) as? SuccessResult)?.drawable
                ?.let { it as? BitmapDrawable }?.bitmap ?: return null
        val swatch =
            withContext(Dispatchers.Default) {
                // Falls back from vibrant to muted, then dominant, then dark vibrant; only all
                // four missing gives no colour.
                Palette.Builder(bitmap).maximumColorCount(12).generate()
                    .let { it.getSwatchForTarget(Target.VIBRANT)
                        ?: it.getSwatchForTarget(Target.MUTED)
                        ?: it.dominantSwatch
                        ?: it.getSwatchForTarget(Target.DARK_VIBRANT) }
            }
        // A null swatch is cached as 0, the "no colour" marker, so later calls return null without
        // decoding again.
        val rgb = swatch?.rgb ?: 0
        cache[url] = rgb
        // A swatch whose packed value is exactly 0 (fully transparent black) is treated the same
        // as no colour.
        return rgb.takeIf { it != 0 }?.let(::Color)
    }
}

/**
 * Each channel in 0..1 is scaled to 0..255 and truncated. For example, 0.5 becomes 127, not 128.
 */
internal fun androidx.compose.ui.graphics.Color.toArgbInt(): Int {
    return android.graphics.Color.argb(
        (alpha * 255f).toInt(),
        (red * 255f).toInt(),
        (green * 255f).toInt(),
        (blue * 255f).toInt(),
    )
}
