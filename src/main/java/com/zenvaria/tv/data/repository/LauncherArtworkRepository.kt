/*
 * Builds and caches 960x540 JPEG launcher artwork for continue-watching items as files in the
 * provider's artwork directory. artworkFor hashes the item, profile, language and logo URL into a
 * file name and returns an existing non-empty file when there is one. Otherwise it loads the first
 * reachable background candidate and an optional logo through Coil, draws them with
 * renderLauncherArtwork, and writes the JPEG atomically. A render missing the preferred background
 * or a requested logo is stored under a separate fallback digest. prune and clear delete artwork
 * files from the shared directory, and prune relies on last-modified times that cache hits
 * refresh.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.util.AtomicFile
import androidx.core.content.res.ResourcesCompat
import coil.Coil
import coil.request.ImageRequest
import coil.request.ImageResult
import coil.request.SuccessResult
import coil.size.Scale
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.provider.LauncherArtworkProvider
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

@Singleton
class LauncherArtworkRepository @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * Only files the provider recognises as artwork are deleted, so any other files in the
     * directory survive.
     */
    internal fun clear() {
        LauncherArtworkProvider.directory(context)
            .listFiles()
            .orEmpty()
            .filter { LauncherArtworkProvider.isArtworkName(it.name) }
            .forEach { it.delete() }
    }

    internal fun prune(keep: Set<Uri>) {
        // Only each URI's last path segment is compared, so the kept URIs are expected to end in
        // the artwork file name.
        val activeNames = keep.mapNotNull { it.lastPathSegment }.toSet()
        val artworkFiles = LauncherArtworkProvider.directory(context)
            .listFiles()
            .orEmpty()
            .filter { LauncherArtworkProvider.isArtworkName(it.name) }
        val newestInactiveFiles = artworkFiles
            .sortedByDescending { it.lastModified() }
            .filterNot { it.name in activeNames }
        // Cap the cache at 96 files, counting the ones still in use.
        val maxInactiveFiles = 96 - activeNames.size
        // Example: with 10 active names the 86 newest inactive files stay and older ones are
        // deleted. With 96 or more active names, every inactive file goes, and coerceAtLeast keeps
        // drop from receiving a negative count.
        newestInactiveFiles.drop(maxInactiveFiles.coerceAtLeast(0)).forEach { it.delete() }
    }

    internal suspend fun artworkFor(
        item: ContinueWatchingItem,
        profileId: String,
        language: String,
        logoUrl: String?
    ): LauncherArtwork = withContext(Dispatchers.IO) {
        val candidates = launcherArtworkCandidates(item)
        val cacheKey = launcherArtworkKey(item, profileId, language, logoUrl)
        // This is a var because a partial result is redirected to a fallback file below.
        var destination = LauncherArtworkProvider.fileFor(context, "$cacheKey.jpg")
        if (destination.isFile && destination.length() > 0L) {
            // Touching the file keeps it from being pruned as stale.
            destination.setLastModified(System.currentTimeMillis())
            return@withContext localArtwork(destination)
        }

        try {
            var fetchedBackground: Bitmap? = null
            var selectedBackgroundUrl: String? = null
            for (url in candidates) {
                // Candidates are tried in preference order, and the loop stops at the first bitmap
                // that loads, so an unreachable still can add up to three seconds before the
                // backdrop is tried.
                fetchedBackground = loadBitmap(url, 960, 540)
                if (fetchedBackground != null) {
                    selectedBackgroundUrl = url
                    break
                }
            }
            val fetchedLogo = logoUrl
                ?.takeIf { it.isNotBlank() }
                ?.let { loadBitmap(it, 500, 120, Scale.FIT) }

            // The regular cache key only fits when the first candidate background
            // and any requested logo loaded; otherwise a separate fallback file is used.
            val rowSafeArtwork = candidates.isEmpty() ||
                (fetchedBackground != null && selectedBackgroundUrl == candidates.first())
            val needsFallbackVariant = !rowSafeArtwork ||
                (logoUrl != null && logoUrl.isNotBlank() && fetchedLogo == null)
            if (needsFallbackVariant) {
                // Example: if the backdrop fails and the poster loads, the digest includes the
                // poster URL and the logo flag. A later attempt that gets the backdrop therefore
                // writes under the regular key instead of reusing this file.
                val fallbackKey = artworkDigest(
                    "$cacheKey|fallback|${selectedBackgroundUrl.orEmpty()}|${fetchedLogo != null}"
                )
                destination = LauncherArtworkProvider.fileFor(
                    context,
                    "$fallbackKey.jpg"
                )
            }
            // A fallback render for exactly the same outcome may already be cached.
            if (destination.isFile && destination.length() > 0L) {
                destination.setLastModified(System.currentTimeMillis())
                return@withContext localArtwork(destination)
            }

            val fallbackTypeface = ResourcesCompat.getFont(context, R.font.inter_variablefont_opsz_wght)
                ?: Typeface.DEFAULT
            // When no candidate loaded, or none existed, a 1x1 dark bitmap is used instead, and
            // the cover scaling in renderLauncherArtwork stretches it into a flat dark frame.
            val fallbackBackground = fetchedBackground ?: Bitmap.createBitmap(
                1,
                1,
                Bitmap.Config.ARGB_8888
            ).also { it.eraseColor(Color.rgb(23, 25, 28)) }
            val rendered = try {
                renderLauncherArtwork(
                    background = fallbackBackground,
                    logo = fetchedLogo,
                    title = item.title,
                    font = fallbackTypeface
                )
            } finally {
                // Only the bitmap created here is recycled; the fetched background is left
                // untouched.
                if (fetchedBackground == null) fallbackBackground.recycle()
            }
            try {
                destination.parentFile?.mkdirs()
                // AtomicFile writes to a separate file and swaps it in on finishWrite, so readers
                // never see a half-written JPEG. failWrite discards the partial data.
                val atomicFile = AtomicFile(destination)
                val output = atomicFile.startWrite()
                try {
                    // check turns a false return from compress into an exception, which sends the
                    // write through failWrite.
                    check(rendered.compress(Bitmap.CompressFormat.JPEG, 92, output))
                    atomicFile.finishWrite(output)
                } catch (exception: Exception) {
                    atomicFile.failWrite(output)
                    throw exception
                }
            } finally {
                rendered.recycle()
            }
            localArtwork(destination)
        } catch (exception: Exception) {
            // Cancellation is rethrown so the caller's coroutine still cancels. Any other failure
            // yields artwork with a null URI.
            if (exception is CancellationException) throw exception
            LauncherArtwork(null, 0)
        }
    }

    private suspend fun loadBitmap(
        url: String,
        width: Int,
        height: Int,
        scale: Scale = Scale.FILL
    ): Bitmap? {
        // Returns null both on timeout and when Coil does not produce a success result. Hardware
        // and RGB_565 bitmaps are disabled so the result can be drawn into the software Canvas
        // used for rendering.
        return withTimeoutOrNull(3_000L) {
            val request = ImageRequest.Builder(context)
                .data(url)
                .size(width, height)
                .scale(scale)
                .allowHardware(false)
                .allowRgb565(false)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build()
            Coil.imageLoader(context).execute(request).successDrawableBitmap()
        }
    }

    private fun localArtwork(file: File): LauncherArtwork {
        return LauncherArtwork(
            LauncherArtworkProvider.uriFor(context, file.name),
            0
        )
    }

    private fun ImageResult.successDrawableBitmap(): Bitmap? {
        val result = this as? SuccessResult ?: return null
        val drawable = result.drawable
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight
        return when (drawable) {
            is BitmapDrawable -> {
                val sourceBitmap = requireNotNull(drawable.bitmap) { "bitmap is null" }
                // The decoded bitmap is reused when it already matches the drawable's intrinsic
                // size; otherwise it is rescaled to that size.
                if (width == sourceBitmap.width && height == sourceBitmap.height) {
                    sourceBitmap
                } else {
                    Bitmap.createScaledBitmap(sourceBitmap, width, height, true)
                }
            }
            else -> {
                // The original bounds are saved and restored afterwards, so rasterising at
                // intrinsic size does not change the drawable's bounds for other users.
                val bounds = drawable.bounds
                val left = bounds.left
                val top = bounds.top
                val right = bounds.right
                val bottom = bounds.bottom
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                drawable.setBounds(0, 0, width, height)
                drawable.draw(Canvas(bitmap))
                drawable.setBounds(left, top, right, bottom)
                bitmap
            }
        }
    }
}

/**
 * List order sets the background preference: the episode still (TV only), then the backdrop, then
 * the poster. Blank and duplicate URLs are removed, so a still equal to the backdrop is tried
 * once.
 */
internal fun launcherArtworkCandidates(item: ContinueWatchingItem): List<String> = listOfNotNull(
    item.episodeStillPath.takeIf { item.mediaType == MediaType.TV },
    item.backdropPath,
    item.posterPath
)
    .filter { !it.isBlank() }
    .distinct()

internal fun launcherArtworkKey(
    item: ContinueWatchingItem,
    profile: String,
    language: String,
    logo: String?
): String {
    // The version tag and the candidate URLs are part of the key, so changing any artwork URL
    // produces a new file.
    val canonicalArtworkInputs = listOf(
        "launcher-art-v1",
        profile,
        language,
        item.mediaType.name,
        item.id.toString(),
        item.season.toString(),
        item.episode.toString(),
        item.title,
        logo.orEmpty()
    ) + launcherArtworkCandidates(item)
    // Length prefixes keep the concatenation unambiguous: "ab" followed by "c" becomes "2:ab1:c",
    // while "a" followed by "bc" becomes "1:a2:bc".
    return canonicalArtworkInputs.joinToString(separator = "") { value ->
        "${value.length}:${value}"
    }.let(::artworkDigest)
}

/**
 * Produces a 64-character lowercase hex SHA-256 string, which is used directly as the file name.
 */
private fun artworkDigest(value: String): String = MessageDigest.getInstance("SHA-256")
    .digest(value.toByteArray())
    .joinToString("") { "%02x".format(it) }

internal fun renderLauncherArtwork(
    background: Bitmap,
    logo: Bitmap?,
    title: String,
    font: Typeface
): Bitmap {
    val output = Bitmap.createBitmap(
        960,
        540,
        Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(output)
    val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
    // Taking the larger ratio makes the background cover the frame. Example: a 500x500 image
    // scales by 1.92 to 960x960 and is drawn from y=-210 to 750, cropping top and bottom equally.
    val scale = max(
        960f / background.width,
        540f / background.height
    )
    val drawWidth = background.width * scale
    val drawHeight = background.height * scale
    canvas.drawBitmap(
        background,
        null,
        RectF(
            (960f - drawWidth) / 2f,
            (540f - drawHeight) / 2f,
            (drawWidth + 960f) / 2f,
            (drawHeight + 540f) / 2f
        ),
        paint
    )
    // The gradient runs from transparent at y=216 to about 70% black at the bottom. CLAMP keeps
    // everything above y=216 transparent, darkening the lower part where the logo or title sits.
    paint.shader = LinearGradient(
        0f,
        216f,
        0f,
        540f,
        intArrayOf(Color.TRANSPARENT, 0xB3000000.toInt()),
        null,
        Shader.TileMode.CLAMP
    )
    canvas.drawRect(
        0f,
        0f,
        960f,
        540f,
        paint
    )
    // The shader is cleared because the same paint draws the logo next, and the gradient would
    // otherwise replace its pixels.
    paint.shader = null

    val safeLeft = 33.6f
    val safeBottom = 486f
    if (logo != null) {
        val maxWidth = 460.8f
        val maxHeight = 86.4f
        // The logo is fitted inside a 460.8x86.4 box while keeping its aspect ratio. Example: a
        // 500x120 logo scales by min(0.9216, 0.72)=0.72 to 360x86.4 and sits with its bottom at
        // safeBottom.
        val scaleLogo = min(maxWidth / logo.width, maxHeight / logo.height)
        val width = logo.width * scaleLogo
        val height = logo.height * scaleLogo
        canvas.drawBitmap(
            logo,
            null,
            RectF(safeLeft, safeBottom - height, width + safeLeft, safeBottom),
            paint
        )
    } else {
        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = 47.52f
            this.typeface = Typeface.create(font, Typeface.BOLD)
            setShadowLayer(3f, 0f, 2f, Color.BLACK)
        }
        // The title wraps at 835 px and is cut to two lines with an ending ellipsis. It is then
        // shifted up by the layout height so its last line ends at safeBottom.
        val layout = StaticLayout.Builder.obtain(
            title,
            0,
            title.length,
            textPaint,
            835
        )
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setIncludePad(false)
            .setMaxLines(2)
            .setEllipsize(TextUtils.TruncateAt.END)
            .build()
        // save/restore undoes the translation after drawing.
        canvas.save()
        canvas.translate(safeLeft, safeBottom - layout.height)
        layout.draw(canvas)
        canvas.restore()
    }
    return output
}
