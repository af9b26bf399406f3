/*
 * Turns HLS playlist text into storyboard cues without any network access. isImagePlaylist tells
 * an image media playlist from a multivariant one, imageStreams lists the image variants of the
 * latter, and parse walks the former line by line. parse keeps a running start time, the last
 * #EXTINF duration and any pending #EXT-X-TILES attributes, and hands each segment URI with them
 * to segmentCues. segmentCues splits a tiled sheet into one cue and crop rectangle per tile.
 * Relative URIs are resolved against the playlist's own address.
 */
package com.zenvaria.tv.ui.screens.player.preview

import android.graphics.Rect
import kotlin.math.ceil
import kotlin.math.roundToLong
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * HLS image playlists: the image variants (#EXT-X-IMAGE-STREAM-INF) of a multivariant playlist,
 * and an image media playlist read as a storyboard. Each segment (#EXTINF) is one image; with
 * #EXT-X-TILES before it, a sprite sheet of LAYOUT columns x rows tiles of RESOLUTION, each
 * standing for DURATION seconds in turn, row by row.
 */
internal object ImageHlsPreviewParser {
    /**
     * Matches NAME=value pairs where the value is either quoted or runs to the next comma. So
     * LAYOUT=5x4,URI="a,b.jpg" gives LAYOUT 5x4 and URI a,b.jpg.
     */
    private val attribute = Regex("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)")

    /** [url] resolved against the playlist at [base]; one that can't be resolved stays as given. */
    fun resolveRelativeUrl(base: String, url: String): String =
        base.toHttpUrlOrNull()?.resolve(url)?.toString() ?: url

    fun isImagePlaylist(playlist: String): Boolean =
        "#EXT-X-IMAGES-ONLY" in playlist || "#EXT-X-TILES:" in playlist

    /** The image variants of a multivariant playlist: each one's address and width (0 when not given). */
    fun imageStreams(playlist: String, base: String): List<Pair<String, Int>> =
        playlist.lineSequence().map { it.trim() }.filter { it.startsWith("#EXT-X-IMAGE-STREAM-INF:") }.mapNotNull { line ->
            val attributes = attributes(line)
            val uri = attributes["URI"] ?: return@mapNotNull null
            // The width is the part of RESOLUTION before the x, so 320x180 gives 320. A variant
            // without a URI is dropped.
            resolveRelativeUrl(base, uri) to (attributes["RESOLUTION"]?.substringBefore('x')?.toIntOrNull() ?: 0)
        }.toList()

    /** The storyboard of the image media playlist at [base]; times in ms from its first segment. */
    fun parse(playlist: String, base: String): Storyboard {
        val cues = mutableListOf<StoryboardCue>()
        var startMs = 0L
        var segmentMs = 0L
        var tiles: Map<String, String>? = null
        for (line in playlist.lineSequence().map { it.trim() }) {
            when {
                line.startsWith("#EXTINF:") ->
                    segmentMs = ((line.substringAfter(':').substringBefore(',').toDoubleOrNull() ?: 0.0) * 1000).roundToLong()
                line.startsWith("#EXT-X-TILES:") -> tiles = attributes(line)
                line.isEmpty() || line.startsWith("#") -> Unit
                else -> {
                    cues += segmentCues(resolveRelativeUrl(base, line), startMs, segmentMs, tiles)
                    startMs += segmentMs
                    tiles = null
                }
            }
        }
        return Storyboard(cues)
    }

    private fun segmentCues(url: String, startMs: Long, segmentMs: Long, tiles: Map<String, String>?): List<StoryboardCue> {
        val endMs = startMs + segmentMs
        val (width, height) = tiles?.get("RESOLUTION")?.split('x')?.mapNotNull { it.toIntOrNull() }?.takeIf { it.size == 2 }
            ?: return listOf(StoryboardCue(url, startMs, endMs, null))
        val (columns, rows) = tiles["LAYOUT"]?.split('x')?.mapNotNull { it.toIntOrNull() }?.takeIf { it.size == 2 } ?: listOf(1, 1)
        val count = columns * rows
        if (count <= 0 || segmentMs <= 0L) return emptyList()
        // DURATION sets each tile's span. Without it, the segment is shared evenly across the
        // tiles, with at least 1 ms each.
        val tileMs = tiles["DURATION"]?.toDoubleOrNull()?.let { (it * 1000).roundToLong() }?.takeIf { it > 0L } ?: (segmentMs / count).coerceAtLeast(1L)
        // Only tiles that start inside the segment become cues. A 10 s segment with a 5x4 layout
        // and DURATION=2 uses 5 of the 20 tiles, the last ending at 10 s. A non-positive tile
        // count or duration gives no cues.
        val used = minOf(count.toLong(), ceil(segmentMs.toDouble() / tileMs).toLong()).toInt()
        return (0 until used).map { index ->
            val left = index % columns * width
            val top = index / columns * height
            StoryboardCue(url, startMs + index * tileMs, minOf(startMs + (index + 1) * tileMs, endMs), Rect(left, top, left + width, top + height))
        }
    }

    private fun attributes(line: String): Map<String, String> =
        attribute.findAll(line.substringAfter(':')).associate { it.groupValues[1] to it.groupValues[2].removeSurrounding("\"") }
}
