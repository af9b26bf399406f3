/*
 * Decides whether seek preview decoding fits the device and the stream, and fetches single frames
 * from a provider, cache first, within an 11 s limit.
 */
package com.zenvaria.tv.ui.screens.player.preview

import com.zenvaria.tv.data.model.IptvVodSourceIds
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeout

internal const val SEEK_THUMBNAILS_AVAILABLE = false
internal const val SEEK_THUMBNAILS_PREF = "seek_thumbnails"

internal fun allowSecondarySeekPreviewExtraction(memoryClassMb: Int, addonId: String): Boolean =
    memoryClassMb >= 192 && !IptvVodSourceIds.isIptvVodAddonId(addonId)

internal suspend fun loadSeekPreviewFrame(
    provider: SeekPreviewFrameProvider,
    targetMs: Long,
    playbackPaused: Boolean = false
): SeekPreviewFrame? {
    // A timeout yields null; cancellation of the calling coroutine is still rethrown.
    return try {
        withTimeout(11_000L) {
            // A cached frame skips decoding, and an exact frame is requested only while playback
            // is paused.
            provider.cachedFrameAt(targetMs) ?: provider.frameAt(targetMs, strictExactFrame = playbackPaused)
        }
    } catch (e: CancellationException) {
        // A withTimeout timeout is itself a CancellationException, so this rethrows only when the
        // caller was cancelled and turns a plain timeout into null.
        currentCoroutineContext().ensureActive()
        null
    }
}

internal fun seekPreviewDecodeFitsMemory(
    memoryClassMb: Int,
    lowRam: Boolean,
    width: Int,
    height: Int,
    mime: String?
): Boolean {
    // Low-RAM devices, non-positive sizes, Dolby Vision and heaps under 192 MB are rejected before
    // any pixel check.
    if (lowRam || width <= 0 || height <= 0) return false
    if (mime == "video/dolby-vision") return false
    if (memoryClassMb < 192) return false
    // 2160p pixel budget on large heaps, 1080p otherwise
    val maxPixels = if (memoryClassMb >= 512) 3840L * 2160L else 1920L * 1080L
    // Long math avoids Int overflow; for example, 3840x2160 passes only with a 512 MB class.
    return width.toLong() * height <= maxPixels
}

internal fun supportsNativeKeyframes(width: Int, height: Int, mime: String?): Boolean =
    width > 0 && height > 0 && width.toLong() * height <= 3840L * 2160L &&
        mime in setOf("video/avc", "video/hevc", "video/dolby-vision", "video/x-vnd.on2.vp9")
