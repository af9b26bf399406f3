package com.zenvaria.tv.recording

import java.net.URI
import java.util.Locale

const val DEFAULT_RECORDING_MAX_BANDWIDTH = 8_000_000L

/**
 * Decides whether a response body is an HLS playlist. Pure (no Android deps).
 */
internal fun looksLikeHlsPlaylist(head: String): Boolean =
    head.trim('\uFEFF', ' ', '\r', '\n', '\t').startsWith("#EXTM3U")

/**
 * Trim the list of segments to fetch on the FIRST poll so a long sliding-window
 * playlist doesn't immediately re-download its whole backlog. Keep only the newest
 * [keep] segments for cold start.
 */
internal fun startingHlsSegments(segments: List<HlsSegment>, keep: Int = 3): List<HlsSegment> =
    if (segments.size <= keep) segments else segments.takeLast(keep)

internal fun chooseRecordingVariant(
    variants: List<HlsVariant>,
    maxBandwidth: Long = DEFAULT_RECORDING_MAX_BANDWIDTH
): HlsVariant? {
    if (variants.isEmpty()) return null
    // Prefer the richest variant within the cap; if all exceed it, take the cheapest known one; if
    // none advertise bandwidth, the first listed.
    return variants
        .filter { it.bandwidth in 1..maxBandwidth }
        .maxByOrNull { it.bandwidth }
        ?: variants.filter { it.bandwidth > 0L }.minByOrNull { it.bandwidth }
        ?: variants.first()
}

/**
 * Parses an HLS attribute list (`KEY=value,KEY=value`). Values may be "quoted
 * strings" that themselves CONTAIN commas, so a naive `split(",")` would truncate
 * `URI="https://k.example/HaIZ,dFGBHSP"` at the comma. This scans char-by-char and
 * skips over quoted runs. Keys are uppercased so lookups are case-insensitive.
 */
fun hlsAttributes(attributes: String): Map<String, String> {
    val result = linkedMapOf<String, String>()
    var i = 0
    val n = attributes.length
    while (i < n) {
        val eq = attributes.indexOf('=', i)
        if (eq < 0) break
        // The extra comma trim drops a separator left over when the previous value was quoted and
        // the scan resumed before its comma.
        val key = attributes.substring(i, eq).trim().trim(',').trim()
        var v = eq + 1
        val value: String
        val next: Int
        if (v < n && attributes[v] == '"') {
            v++
            val close = attributes.indexOf('"', v).let { if (it < 0) n else it }
            value = attributes.substring(v, close)
            // Past the closing quote, skip to the next top-level comma.
            val comma = attributes.indexOf(',', (close + 1).coerceAtMost(n))
            next = if (comma < 0) n else comma + 1
        } else {
            val comma = attributes.indexOf(',', v)
            value = attributes.substring(v, if (comma < 0) n else comma).trim()
            next = if (comma < 0) n else comma + 1
        }
        // Entries with an empty key are dropped; a repeated key keeps its last value.
        if (key.isNotEmpty()) result[key.uppercase(Locale.ROOT)] = value
        i = next
    }
    return result
}

/**
 * Parses an EXT-X-*KEY IV attribute — `0x` hex, most-significant byte first — into a
 * 16-byte big-endian array (left-padded). Returns null on a malformed value instead
 * of throwing.
 */
fun parseHlsIv(value: String): ByteArray? {
    val hex = value.trim().removePrefix("0x").removePrefix("0X")
    // More than 32 hex digits cannot fit in 16 bytes; "0x" alone is rejected as empty.
    if (hex.isEmpty() || hex.length > 32) return null
    if (hex.any { Character.digit(it, 16) < 0 }) return null
    // Left-padding keeps the value big-endian, e.g. "0x1" becomes fifteen zero bytes then 0x01.
    val padded = hex.padStart(32, '0')
    return ByteArray(16) { idx ->
        padded.substring(idx * 2, idx * 2 + 2).toInt(16).toByte()
    }
}

/**
 * Default IV for an AES-128 segment: the big-endian 128-bit media-sequence number
 * of the containing media sequence.
 */
fun hlsSequenceIv(sequence: Long): ByteArray {
    val iv = ByteArray(16)
    var s = sequence
    // Only the low eight bytes are filled; bytes 0..7 stay zero. Sequence 258 gives ...0x01, 0x02
    // at indexes 14 and 15.
    for (idx in 15 downTo 8) {
        iv[idx] = (s and 0xFF).toByte()
        s = s shr 8
    }
    return iv
}

internal fun parseHlsPlaylist(text: String, baseUrl: String): HlsPlaylist {
    val lines = text.lineSequence().map { it.trim() }.filter { it.isNotEmpty() }.toList()
    val hasVariant = lines.any { it.startsWith("#EXT-X-STREAM-INF") }
    if (hasVariant) {
        val variants = mutableListOf<HlsVariant>()
        lines.forEachIndexed { index, line ->
            if (!line.startsWith("#EXT-X-STREAM-INF")) return@forEachIndexed
            // The URI is the next non-tag line; a STREAM-INF with nothing after it is skipped.
            val variantUri = lines.drop(index + 1)
                .firstOrNull { !it.startsWith("#") }
                ?: return@forEachIndexed
            val attrs = hlsAttributes(line.substringAfter(':', ""))
            // AVERAGE-BANDWIDTH wins when present; a missing or unparsable value becomes 0, which
            // chooseRecordingVariant treats as unknown.
            val bandwidth = (attrs["AVERAGE-BANDWIDTH"] ?: attrs["BANDWIDTH"])?.toLongOrNull()
                ?: 0L
            // "1920x1080" gives 1080; a malformed RESOLUTION leaves height null.
            val height = attrs["RESOLUTION"]?.substringAfter('x', "")?.toIntOrNull()
            variants += HlsVariant(
                uri = resolveHlsUri(baseUrl, variantUri),
                bandwidth = bandwidth,
                height = height
            )
        }
        // The same URI listed twice keeps only its first entry.
        return HlsPlaylist.Master(variants.distinctBy { it.uri })
    }

    val segments = mutableListOf<HlsSegment>()
    var targetDuration = 6.0
    var ended = false
    var mediaSequence = 0L
    var pendingDuration = 0.0
    var pendingDiscontinuity = false
    // "Active" encryption from the most recent #EXT-X-KEY. It applies to every
    // segment after it, so it persists until a NONE key disables it.
    var activeKey: HlsKey? = null
    var activeMapUri: String? = null

    for (line in lines) {
        when {
            line.startsWith("#EXT-X-MEDIA-SEQUENCE:") -> {
                // An unparsable sequence falls back to 0, so later segment numbers start from 0.
                mediaSequence = line.substringAfter(':').trim().toLongOrNull() ?: 0L
            }
            line.startsWith("#EXT-X-TARGETDURATION:") -> {
                // An unparsable value keeps the previous or default 6 seconds.
                targetDuration = line.substringAfter(':').trim().toDoubleOrNull() ?: targetDuration
            }
            line.startsWith("#EXT-X-ENDLIST") -> ended = true
            // A discontinuity flags the next segment. #EXT-X-DISCONTINUITY-SEQUENCE
            // shares this prefix — exclude it via the negative.
            line.startsWith("#EXT-X-DISCONTINUITY") &&
                !line.startsWith("#EXT-X-DISCONTINUITY-SEQUENCE") -> {
                pendingDiscontinuity = true
            }
            line.startsWith("#EXT-X-KEY:") -> {
                val attrs = hlsAttributes(line.substringAfter(':', ""))
                // A KEY tag without METHOD is treated as NONE and clears encryption.
                val keyMethod = attrs["METHOD"] ?: "NONE"
                if (keyMethod.equals("NONE", ignoreCase = true)) {
                    activeKey = null
                } else {
                    activeKey = HlsKey(
                        method = keyMethod,
                        uri = attrs["URI"]?.let { resolveHlsUri(baseUrl, it) },
                        iv = attrs["IV"]?.let(::parseHlsIv)
                    )
                }
            }
            line.startsWith("#EXT-X-MAP:") -> {
                // Init section (fMP4) URI; applies to the segments that follow.
                activeMapUri = hlsAttributes(line.substringAfter(':', ""))["URI"]
                    ?.let { resolveHlsUri(baseUrl, it) }
            }
            line.startsWith("#EXTINF:") -> pendingDuration = line.substringAfter(':')
                .substringBefore(',')
                .trim()
                .toDoubleOrNull() ?: 0.0
            !line.startsWith("#") -> {
                segments += HlsSegment(
                    uri = resolveHlsUri(baseUrl, line),
                    sequence = mediaSequence + segments.size,
                    durationSec = pendingDuration,
                    key = activeKey,
                    mapUri = activeMapUri,
                    discontinuity = pendingDiscontinuity
                )
                // Duration and discontinuity are consumed by one segment; key and map persist.
                pendingDuration = 0.0
                pendingDiscontinuity = false
            }
        }
    }
    return HlsPlaylist.Media(segments = segments, targetDurationSec = targetDuration, ended = ended)
}

/**
 * The not-yet-written tail of the sliding window: the segments whose sequence number
 * is above [lastWritten]. If the newest segment is more than two behind the
 * watermark, i.e. `maxSeq < lastWritten - 2`, the whole current window is returned
 * instead so recording keeps moving.
 */
internal fun newHlsSegments(
    segments: List<HlsSegment>,
    lastWritten: Long?
): List<HlsSegment> {
    // No watermark yet means the whole window is new.
    if (lastWritten == null) return segments
    // An empty playlist yields nothing even in the reset case below.
    val maxSeq = segments.maxOfOrNull { it.sequence } ?: return emptyList()
    // A big drop below the watermark means the sequence restarted; e.g. watermark 50, newest 10
    // returns all segments.
    if (maxSeq < lastWritten - 2) return segments
    return segments.filter { it.sequence > lastWritten }
}

fun resolveHlsUri(base: String, uri: String): String =
    runCatching {
        // Spaces are escaped because java.net.URI rejects them; any other syntax error returns the
        // trimmed URI unresolved.
        URI(base).resolve(URI(uri.trim().replace(" ", "%20"))).toString()
    }.getOrElse {
        uri.trim()
    }
