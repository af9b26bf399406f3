/*
 * Reads only as much of a Matroska file as it needs, through range reads, to list its subtitle
 * tracks and the block times its Cues index holds. load() reads the file head and finds the
 * top-level Info, Tracks and Cues elements, from the elements scanned there and from the SeekHead.
 * It then fetches each of those elements whole with readWhole and walks it with children(),
 * readElement and the typed readers. The resulting IndexedTimeline is ranked by
 * pickReferenceTracks and alternateReferenceTracks, next to the public density and SDH-name
 * helpers.
 */
package com.zenvaria.tv.ui.screens.player.subtitles

import java.io.IOException

/**
 * Reads the cue times of a Matroska file's subtitle tracks from its index (the Cues element,
 * where muxers list every subtitle block with its time and duration) without downloading the
 * clusters, so the embedded tracks can serve as a timing reference for external subtitles.
 */
object MatroskaSubtitleIndex {

    /** One subtitle track of the file and the cue times its index lists. */
    data class IndexedTrack(
        val trackNumber: Long,
        val codecId: String,
        val language: String?,
        val name: String?,
        val isForced: Boolean,
        val isDefault: Boolean,
        val cues: List<SubtitleSyncMatcher.TimedCue>,
    )

    /** The subtitle tracks of one file, and its duration when the file states one. */
    data class IndexedTimeline(
        val durationMs: Long?,
        val tracks: List<IndexedTrack>,
    )

    private const val ID_EBML = 0x1A45DFA3L
    private const val ID_SEGMENT = 0x18538067L
    private const val ID_SEEK_HEAD = 0x114D9B74L
    private const val ID_SEEK = 0x4DBBL
    private const val ID_SEEK_ID = 0x53ABL
    private const val ID_SEEK_POSITION = 0x53ACL
    private const val ID_INFO = 0x1549A966L
    private const val ID_TIMECODE_SCALE = 0x2AD7B1L
    private const val ID_DURATION = 0x4489L
    private const val ID_TRACKS = 0x1654AE6BL
    private const val ID_TRACK_ENTRY = 0xAEL
    private const val ID_TRACK_NUMBER = 0xD7L
    private const val ID_TRACK_TYPE = 0x83L
    private const val ID_CODEC_ID = 0x86L
    private const val ID_LANGUAGE = 0x22B59CL
    private const val ID_LANGUAGE_BCP47 = 0x22B59DL
    private const val ID_NAME = 0x536EL
    private const val ID_FLAG_FORCED = 0x55AAL
    private const val ID_FLAG_DEFAULT = 0x88L
    private const val ID_CUES = 0x1C53BB6BL
    private const val ID_CUE_POINT = 0xBBL
    private const val ID_CUE_TIME = 0xB3L
    private const val ID_CUE_TRACK_POSITIONS = 0xB7L
    private const val ID_CUE_TRACK = 0xF7L
    private const val ID_CUE_DURATION = 0xB2L
    private const val ID_CLUSTER = 0x1F43B675L

    private const val TRACK_TYPE_SUBTITLE = 0x11L
    /**
     * The first read covers this many bytes. The EBML header, the Segment header and the level-1
     * elements scanned directly are only found inside it.
     */
    private const val HEAD_BYTES = 64 * 1024
    /**
     * Upper bound on an element that readWhole fetches whole; it also keeps the Int conversion of
     * the element's length in range.
     */
    private const val MAX_ELEMENT_BYTES = 32 * 1024 * 1024

    /** Length given to an index entry that states no duration. */
    private const val DEFAULT_CUE_MS = 2_000L

    /** Tracks with fewer indexed cues than this are no timing reference. */
    private const val MIN_REFERENCE_CUES = 10

    /**
     * Matches sdh, cc, hi or hoh only as whole words, or "hearing", any one character and
     * "impaired", in any case. "English SDH" and "Hearing-Impaired" match; "Chinese" does not,
     * although it contains "hi".
     */
    private val SDH_NAME = Regex("(^|\\W)(sdh|cc|hi|hoh)(\\W|$)|hearing.impaired", RegexOption.IGNORE_CASE)

    /** An element: its id, where its data starts and its data size (-1 when unknown). */
    private data class Element(val id: Long, val dataStart: Long, val size: Long)

    /** Reads the index of the file behind [source]; blocking. */
    fun load(
        source: MatroskaIndexSource.HttpRangeSource,
        onDiagnostic: (String) -> Unit = {},
    ): IndexedTimeline {
        // When the server ignores ranges, read() still returns the file's start from a full 200
        // response, so this read works; reads at nonzero offsets would then throw.
        val head = source.read(0, HEAD_BYTES)
        val ebml = readElement(head, 0) ?: throw IOException("not an EBML file")
        if (ebml.id != ID_EBML) throw IOException("not an EBML file")
        // The Segment must follow the EBML header directly. Its data start is the base that
        // SeekPosition values are relative to.
        val segment = readElement(head, (ebml.dataStart + ebml.size).toInt())
            ?.takeIf { it.id == ID_SEGMENT } ?: throw IOException("no Matroska segment")
        val segmentStart = segment.dataStart

        // Level-1 positions, from the SeekHead, or from the elements that lie in the first bytes.
        val positions = HashMap<Long, Long>()
        // Walks the level-1 elements from the start of the Segment's data and records the first
        // offset seen for each id. The walk stops at the first Cluster, at an element of unknown
        // size (its end can't be computed) or at the end of the head.
        var at = segmentStart
        while (at < head.size) {
            val element = readElement(head, at.toInt()) ?: break
            if (element.id == ID_CLUSTER || element.size < 0) break
            positions.putIfAbsent(element.id, at)
            // A SeekHead is parsed only when it lies entirely inside the head. Because both paths
            // use putIfAbsent, whichever records an id first keeps it. Example: Segment data at 52
            // and a SeekPosition of 4000 for Cues give an absolute offset of 4052.
            if (element.id == ID_SEEK_HEAD && element.dataStart + element.size <= head.size) {
                children(head, element).filter { it.id == ID_SEEK }.forEach { seek ->
                    val entries = children(head, seek)
                    val id = entries.firstOrNull { it.id == ID_SEEK_ID }?.let { readUInt(head, it) }
                    val position = entries.firstOrNull { it.id == ID_SEEK_POSITION }?.let { readUInt(head, it) }
                    if (id != null && position != null) positions.putIfAbsent(id, segmentStart + position)
                }
            }
            at = element.dataStart + element.size
        }

        // Matroska's default scale of 1,000,000 ns per tick, so ticks equal milliseconds unless
        // Info states another scale.
        var timecodeScale = 1_000_000L
        var durationMs: Long? = null
        positions[ID_INFO]?.let { offset ->
            val (bytes, info) = readWhole(source, offset)
            for (child in children(bytes, info)) {
                when (child.id) {
                    ID_TIMECODE_SCALE -> timecodeScale = readUInt(bytes, child)
                    // Duration is a float count of ticks: with a scale of 100,000, a duration of
                    // 54,000,000.0 gives 5,400,000 ms.
                    ID_DURATION -> durationMs = (readFloat(bytes, child) * timecodeScale / 1_000_000.0).toLong()
                }
            }
        }

        val tracksOffset = positions[ID_TRACKS] ?: throw IOException("no Tracks element")
        val (trackBytes, tracksElement) = readWhole(source, tracksOffset)
        val subtitleTracks = children(trackBytes, tracksElement)
            .filter { it.id == ID_TRACK_ENTRY }
            .mapNotNull { entry -> parseTrack(trackBytes, entry) }
        // Without subtitle tracks the Cues element is never fetched.
        if (subtitleTracks.isEmpty()) return IndexedTimeline(durationMs, emptyList())

        val cuesOffset = positions[ID_CUES]
        if (cuesOffset == null) {
            onDiagnostic("matroska index: no Cues element")
            return IndexedTimeline(durationMs, subtitleTracks)
        }
        val (cueBytes, cuesElement) = readWhole(source, cuesOffset)
        // Only entries for the subtitle track numbers are kept, so Cues entries for other tracks
        // are skipped.
        val times = parseCueTimes(cueBytes, cuesElement, timecodeScale, subtitleTracks.map { it.trackNumber }.toSet())
        val tracks = subtitleTracks.map { it.copy(cues = times[it.trackNumber].orEmpty()) }
        onDiagnostic("matroska index: " + tracks.joinToString { "#${it.trackNumber} ${it.language}: ${it.cues.size}" })
        return IndexedTimeline(durationMs, tracks)
    }

    private fun parseTrack(bytes: ByteArray, entry: Element): IndexedTrack? {
        var number: Long? = null
        var type: Long? = null
        var codec = ""
        // These defaults follow Matroska's: Language is eng and FlagDefault is on when the entry
        // omits them.
        var language: String? = "eng"
        var bcp47: String? = null
        var name: String? = null
        var forced = false
        var default = true
        for (child in children(bytes, entry)) {
            when (child.id) {
                ID_TRACK_NUMBER -> number = readUInt(bytes, child)
                ID_TRACK_TYPE -> type = readUInt(bytes, child)
                ID_CODEC_ID -> codec = readString(bytes, child)
                ID_LANGUAGE -> language = readString(bytes, child)
                ID_LANGUAGE_BCP47 -> bcp47 = readString(bytes, child)
                ID_NAME -> name = readString(bytes, child)
                ID_FLAG_FORCED -> forced = readUInt(bytes, child) != 0L
                ID_FLAG_DEFAULT -> default = readUInt(bytes, child) != 0L
            }
        }
        if (type != TRACK_TYPE_SUBTITLE || number == null) return null
        // A BCP 47 language, when present, takes precedence over the legacy Language. The cues are
        // filled in later by load().
        return IndexedTrack(number, codec, bcp47 ?: language, name, forced, default, emptyList())
    }

    /** Cue times per subtitle track number, each list sorted by start. */
    private fun parseCueTimes(
        bytes: ByteArray,
        cues: Element,
        timecodeScale: Long,
        trackNumbers: Set<Long>,
    ): Map<Long, List<SubtitleSyncMatcher.TimedCue>> {
        val out = HashMap<Long, MutableList<SubtitleSyncMatcher.TimedCue>>()
        for (point in children(bytes, cues)) {
            if (point.id != ID_CUE_POINT) continue
            val fields = children(bytes, point)
            val time = fields.firstOrNull { it.id == ID_CUE_TIME }?.let { readUInt(bytes, it) } ?: continue
            // CueTime is in ticks: 12,345 ticks at a scale of 100,000 ns give 1,234 ms, with the
            // integer division truncating.
            val startMs = time * timecodeScale / 1_000_000L
            // A CuePoint can list several tracks, each in its own CueTrackPositions, and every
            // listed subtitle track gets a cue at the same start.
            for (positions in fields.filter { it.id == ID_CUE_TRACK_POSITIONS }) {
                val entries = children(bytes, positions)
                val track = entries.firstOrNull { it.id == ID_CUE_TRACK }?.let { readUInt(bytes, it) } ?: continue
                if (track !in trackNumbers) continue
                // A missing or zero CueDuration gets DEFAULT_CUE_MS, so an entry at 1,234 ms
                // becomes 1,234 to 3,234 ms.
                val durationMs = entries.firstOrNull { it.id == ID_CUE_DURATION }
                    ?.let { readUInt(bytes, it) * timecodeScale / 1_000_000L }
                    ?.takeIf { it > 0 } ?: DEFAULT_CUE_MS
                // The index carries no text, so these cues have empty text and serve only for
                // timing.
                out.getOrPut(track) { ArrayList() } += SubtitleSyncMatcher.TimedCue(startMs, startMs + durationMs, "")
            }
        }
        return out.mapValues { (_, list) -> list.sortedWith(MatroskaSubtitleIndexParseCueTimesLambdaInlinedSortedByClosure1x1()) }
    }

    /**
     * The tracks fit to serve as a timing reference, best first: a score of capped cue density
     * and cue count, less a penalty for SDH-looking tracks; then non-SDH first; then by number.
     */
    fun pickReferenceTracks(timeline: IndexedTimeline): List<IndexedTrack> {
        // The three comparators are chained, each one built on the one before it.
        val byScore = MatroskaSubtitleIndexPickReferenceTracksInlinedCompareByDescendingClosure<IndexedTrack>()
        val thenBySdh = MatroskaSubtitleIndexPickReferenceTracksInlinedThenByClosure(byScore)
        return timeline.tracks
            .filter { it.cues.size >= MIN_REFERENCE_CUES }
            .sortedWith(MatroskaSubtitleIndexPickReferenceTracksInlinedThenByClosure2(thenBySdh))
    }

    /** The tracks not in [picked] that have cues, the most cues first. */
    fun alternateReferenceTracks(timeline: IndexedTimeline, picked: List<IndexedTrack>): List<IndexedTrack> =
        timeline.tracks
            .filter { it.cues.isNotEmpty() && picked.none { p -> p.trackNumber == it.trackNumber } }
            .sortedWith(MatroskaSubtitleIndexAlternateReferenceTracksInlinedSortedByDescendingClosure())

    /** Cues per minute over the span the track's cues cover. */
    fun pickReferenceTracksDensity(track: IndexedTrack): Double {
        val first = track.cues.firstOrNull() ?: return 0.0
        // The span runs from the first cue's start to the latest end, and is floored at one
        // minute. So 30 cues within 20 s score 30 per minute rather than 90, while 120 cues over
        // ten minutes score 12.
        val spanMs = (track.cues.maxOf { it.endMs } - first.startMs).coerceAtLeast(60_000L)
        return track.cues.size * 60_000.0 / spanMs
    }

    /** True when the track's name marks it as for the deaf and hard of hearing. */
    fun pickReferenceTracksLooksSdh(track: IndexedTrack): Boolean =
        track.name?.let { SDH_NAME.containsMatchIn(it) } == true

    /** Reads the whole element that starts at [offset]; returns its bytes and its header. */
    private fun readWhole(source: MatroskaIndexSource.HttpRangeSource, offset: Long): Pair<ByteArray, Element> {
        // Sixteen bytes cover the longest header readElement accepts: a 4-byte id plus an 8-byte
        // size.
        val header = source.read(offset, 16)
        val parsed = readElement(header, 0) ?: throw IOException("bad element at $offset")
        // Unknown-size elements can't be fetched whole and are refused, as are elements over
        // MAX_ELEMENT_BYTES.
        if (parsed.size < 0 || parsed.size > MAX_ELEMENT_BYTES) throw IOException("element at $offset too large")
        // The element is fetched again from its own offset, header included, so the dataStart
        // parsed from the 16-byte read also holds in the returned bytes.
        val bytes = source.read(offset, (parsed.dataStart + parsed.size).toInt())
        if (bytes.size < parsed.dataStart + parsed.size) throw IOException("short read at $offset")
        return bytes to parsed
    }

    private fun children(bytes: ByteArray, parent: Element): List<Element> {
        val out = ArrayList<Element>()
        // Children are read up to the parent's end, clamped to the bytes at hand; an unknown-size
        // parent runs to the end of the bytes.
        val end = if (parent.size < 0) bytes.size.toLong() else minOf(bytes.size.toLong(), parent.dataStart + parent.size)
        var at = parent.dataStart
        while (at < end) {
            val child = readElement(bytes, at.toInt()) ?: break
            // A child of unknown size, or one that runs past the end, stops the walk, and the
            // children read so far are returned.
            if (child.size < 0 || child.dataStart + child.size > end) break
            out += child
            at = child.dataStart + child.size
        }
        return out
    }

    /** Reads an element header at [at]: a variable-length id, then a variable-length size. */
    private fun readElement(bytes: ByteArray, at: Int): Element? {
        if (at >= bytes.size) return null
        // The position of the first set bit gives the length: a first byte of 0x42 has its first
        // set bit second, so the id is 2 bytes.
        val idLength = vintLength(bytes[at]) ?: return null
        if (idLength > 4 || at + idLength > bytes.size) return null
        var id = 0L
        // The id keeps its length-marker bits, as the ID_ constants do, so the two compare
        // directly.
        for (i in 0 until idLength) id = (id shl 8) or (bytes[at + i].toLong() and 0xFF)
        val sizeAt = at + idLength
        if (sizeAt >= bytes.size) return null
        val sizeLength = vintLength(bytes[sizeAt]) ?: return null
        if (sizeAt + sizeLength > bytes.size) return null
        // The size drops its marker bit: a 1-byte 0x85 gives 5, and a 2-byte 0x40 0x10 gives 16.
        var size = (bytes[sizeAt].toLong() and 0xFF) and (0xFFL shr sizeLength)
        // A size whose value bits are all ones means unknown size and is returned as -1; for a
        // 1-byte size that is 0xFF.
        var allOnes = size == (0xFFL shr sizeLength)
        for (i in 1 until sizeLength) {
            val b = bytes[sizeAt + i].toLong() and 0xFF
            size = (size shl 8) or b
            allOnes = allOnes && b == 0xFFL
        }
        return Element(id, (sizeAt + sizeLength).toLong(), if (allOnes) -1L else size)
    }

    private fun vintLength(first: Byte): Int? {
        val b = first.toInt() and 0xFF
        // A zero first byte has no marker within eight bits, so it yields null.
        for (length in 1..8) if (b and (0x80 shr (length - 1)) != 0) return length
        return null
    }

    private fun readUInt(bytes: ByteArray, element: Element): Long {
        var value = 0L
        // Big-endian and unsigned; a zero-size element reads as 0.
        for (i in 0 until element.size.toInt()) value = (value shl 8) or (bytes[element.dataStart.toInt() + i].toLong() and 0xFF)
        return value
    }

    private fun readFloat(bytes: ByteArray, element: Element): Double {
        val bits = readUInt(bytes, element)
        // Elements of 4 or 8 bytes are IEEE floats; any other size, zero included, reads as 0.0.
        return when (element.size) {
            4L -> java.lang.Float.intBitsToFloat(bits.toInt()).toDouble()
            8L -> java.lang.Double.longBitsToDouble(bits)
            else -> 0.0
        }
    }

    /**
     * Trailing NUL padding is trimmed from the UTF-8 text.
     */
    private fun readString(bytes: ByteArray, element: Element): String =
        String(bytes, element.dataStart.toInt(), element.size.toInt(), Charsets.UTF_8).trimEnd('\u0000')
}
