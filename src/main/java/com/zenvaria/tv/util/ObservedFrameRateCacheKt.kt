/*
 * Derives a frame-rate cache key for a non-live HTTP or HTTPS stream by hashing an identity string
 * plus the request headers with SHA-256, giving 64 lowercase hex characters. It returns null for
 * an unparseable URL, any other scheme, or a path that looks like a playlist, segment or live
 * stream.
 */
package com.zenvaria.tv.util

import java.net.URI
import java.security.MessageDigest
import java.util.Locale

fun observedFrameRateKey(
    url: String,
    headers: Map<String, String>,
    filename: String?,
    fileSize: Long?,
    contentId: String,
    addonId: String?,
): String? {
    val uri = runCatching { URI(url) }.getOrNull() ?: return null
    if (uri.scheme?.lowercase(Locale.ROOT) !in listOf("http", "https")) return null
    val path = uri.path.orEmpty().lowercase(Locale.ROOT)
    val looksLive = path.endsWith(".m3u8") ||
        path.endsWith(".mpd") ||
        path.endsWith(".ts") ||
        path.contains("/live/")
    if (looksLive) return null
    val cleanFilename = filename?.trim()?.takeIf { it.isNotEmpty() && it.length <= 4096 }
    // With a filename, a positive size and a non-blank contentId, the same file reached through
    // different URLs gets one key; otherwise the full URL is used. The NUL separator keeps fields
    // from running into each other.
    val identity = if (cleanFilename != null && fileSize != null && fileSize > 0 && !contentId.isBlank()) {
        listOf("file-v1", contentId, addonId, cleanFilename, fileSize.toString()).joinToString("\u0000")
    } else {
        listOf("request-v1", contentId, addonId, url).joinToString("\u0000")
    }
    // Range headers vary per request and must not affect the key
    val policy = headers.filterKeys { !it.equals("Range", ignoreCase = true) }
        .entries
        .sortedWith(compareBy { it.key.lowercase(Locale.ROOT) })
        .joinToString("\u0000") { "${it.key.lowercase(Locale.ROOT)}=${it.value}" }
    // Masking with 255 maps each signed byte to 0..255 so that %02x gives two digits, for example
    // -1 becomes "ff".
    return MessageDigest.getInstance("SHA-256")
        .digest("$identity\u0000$policy".toByteArray())
        .joinToString("") { "%02x".format(it.toInt() and 255) }
}
