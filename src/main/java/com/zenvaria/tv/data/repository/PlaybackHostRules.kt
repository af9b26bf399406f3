package com.zenvaria.tv.data.repository

import java.net.URI
import java.util.Locale

/**
 * True when the URL's host or raw path contains one of the known resolver markers,
 * i.e. the link is generated per file and its URL may rotate.
 */
internal fun isPerFileResolverUrl(url: String?): Boolean {
    val uri = try {
        URI(url?.trim().orEmpty())
    } catch (e: Exception) {
        // An unparsable URL is treated as not per-file, so it gets the normal threshold.
        return false
    }
    val host = uri.host?.lowercase(Locale.US).orEmpty()
    // Relative or hostless URLs never count as resolver links.
    if (host.isBlank()) return false
    if (RESOLVER_HOST_MARKERS.any(host::contains)) return true
    val path = uri.rawPath?.lowercase(Locale.US).orEmpty()
    // Raw path is used, so percent-encoded markers are not matched.
    return RESOLVER_PATH_MARKERS.any(path::contains)
}

/** Key for a playback source: the trimmed URL without any `|` header suffix or `#` fragment. */
internal fun playbackSourceKey(url: String?): String {
    val withoutHeaders = url?.trim().orEmpty().substringBefore('|')
    // Header suffix is cut first, so a '#' inside the headers cannot shorten the key; "a#b|h"
    // becomes "a".
    return withoutHeaders.substringBefore('#')
}

/**
 * A host counts as bad once enough distinct sources failed on it and its failures
 * outnumber its successes. Per-file resolver hosts need more failed sources.
 */
internal fun isPlaybackHostBad(
    failedSources: Int,
    failures: Int,
    successes: Int,
    perFileResolver: Boolean
): Boolean {
    val failureThreshold = if (perFileResolver) BAD_RESOLVER_HOST_FAILED_SOURCES else BAD_HOST_FAILED_SOURCES
    // Strictly more failures than successes: 3 failures and 3 successes is not bad.
    return failedSources >= failureThreshold && failures > successes
}

private const val BAD_HOST_FAILED_SOURCES = 2
/**
 * Resolver hosts serve many different files, so one host needs 4 failed sources instead of 2.
 */
private const val BAD_RESOLVER_HOST_FAILED_SOURCES = 4

private val RESOLVER_HOST_MARKERS = listOf(
    "aiostreams", "torrentio", "comet", "mediafusion",
    "stremthru", "jackettio", "debridio"
)

private val RESOLVER_PATH_MARKERS = listOf(
    "/api/v1/debrid/",
    "/api/v1/usenet/",
    "/resolve/",
    "/playback/"
)
