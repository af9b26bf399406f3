/*
 * Fetches subtitle files, decodes them to text, extracts cue timings and compares one timeline
 * with another. loadRaw() gets the bytes over HTTP or from disk, gunzips them and hands them to
 * decodeText(), which picks a charset. parseCues() turns the text into TimedCues sorted by start.
 * scoreByTiming() rates how many reference starts a candidate hits, while segmentOffsets() and
 * estimateOffset() vote for the offset in each third of the reference. All of them rely on sorted
 * starts and on nearestDistance()'s binary search.
 */
package com.zenvaria.tv.ui.screens.player.subtitles

import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.net.URI
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Loads subtitle files, parses their cue times and measures how well one cue timeline matches
 * another (a reference from the player's own tracks or from speech), so the best-timed subtitle
 * can be picked and its offset found.
 */
object SubtitleSyncMatcher {

    /** One cue: shown from [startMs] to [endMs]. */
    data class TimedCue(val startMs: Long, val endMs: Long, val text: String)

    /** A line heard in the audio and the playback position it arrived at. */
    data class SpokenSample(val text: String, val positionMs: Long)

    /** A constant offset that maps a subtitle onto the reference, with its [score]. */
    data class OffsetMatch(val offsetMs: Long, val score: Double)

    /** A cue start within this of a reference start counts as the same moment. */
    private const val MATCH_TOLERANCE_MS = 500L

    /** Width of one offset vote bin in [segmentOffsets]. */
    private const val BIN_MS = 100L

    /** Fewest votes a segment's winning offset needs to be reported. */
    private const val MIN_SEGMENT_VOTES = 3

    /**
     * Checked against the bytes as fetched, before any gunzipping.
     */
    private const val MAX_SUBTITLE_BYTES = 8 * 1024 * 1024

    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    /**
     * The text of the subtitle at [url] (http(s), file: or a plain path), gunzipped when
     * compressed and decoded as UTF-8, or, when the bytes are not UTF-8, in the legacy charset
     * usual for [lang]. Null when it cannot be loaded.
     */
    suspend fun loadRaw(url: String, lang: String? = null): String? = withContext(Dispatchers.IO) {
        // Any IOException or IllegalArgumentException, such as one from a malformed URI, makes the
        // result null. So do an unsuccessful HTTP status, a missing body and an unrecognised
        // scheme.
        val bytes = try {
            when {
                url.startsWith("http://", ignoreCase = true) || url.startsWith("https://", ignoreCase = true) ->
                    client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                        if (!response.isSuccessful) return@withContext null
                        response.body?.bytes()
                    }
                // File(URI) accepts only file: URIs and otherwise throws IllegalArgumentException,
                // which is caught below.
                url.startsWith("file:", ignoreCase = true) -> File(URI(url)).readBytes()
                url.startsWith("/") -> File(url).readBytes()
                else -> null
            }
        } catch (e: IOException) {
            null
        } catch (e: IllegalArgumentException) {
            null
        } ?: return@withContext null
        if (bytes.size > MAX_SUBTITLE_BYTES) return@withContext null
        // The bytes 0x1F 0x8B are the gzip magic number. Data that fails to gunzip makes the whole
        // load null.
        val plain = if (bytes.size >= 2 && bytes[0] == 0x1F.toByte() && bytes[1] == 0x8B.toByte()) {
            runCatching { GZIPInputStream(ByteArrayInputStream(bytes)).use { it.readBytes() } }.getOrNull()
                ?: return@withContext null
        } else {
            bytes
        }
        decodeText(plain, lang)
    }

    /** Decodes subtitle bytes: a byte-order mark wins, then strict UTF-8, then [lang]'s charset. */
    internal fun decodeText(bytes: ByteArray, lang: String?): String {
        if (bytes.size >= 3 && bytes[0] == 0xEF.toByte() && bytes[1] == 0xBB.toByte() && bytes[2] == 0xBF.toByte()) {
            return String(bytes, 3, bytes.size - 3, Charsets.UTF_8)
        }
        if (bytes.size >= 2 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xFE.toByte()) {
            return String(bytes, 2, bytes.size - 2, Charsets.UTF_16LE)
        }
        if (bytes.size >= 2 && bytes[0] == 0xFE.toByte() && bytes[1] == 0xFF.toByte()) {
            return String(bytes, 2, bytes.size - 2, Charsets.UTF_16BE)
        }
        // A strict decoder reports any malformed byte instead of substituting a replacement
        // character, so non-UTF-8 text falls through to the legacy charset. For example, a lone
        // 0xE9 byte fails here and, with no language given, is read as windows-1252 é.
        try {
            return Charsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(bytes))
                .toString()
        } catch (_: CharacterCodingException) {
        }
        return String(bytes, legacyCharset(lang))
    }

    private fun legacyCharset(lang: String?): Charset {
        // Only the primary subtag is used: pt-BR becomes pt and gets windows-1252, and sr_Latn
        // becomes sr and gets windows-1251. Two- and three-letter codes are both listed.
        val name = when (lang?.lowercase()?.substringBefore('-')?.substringBefore('_')) {
            "ru", "rus", "uk", "ukr", "bg", "bul", "sr", "srp", "mk", "mkd", "be", "bel" -> "windows-1251"
            "ar", "ara", "fa", "per", "fas", "ur", "urd" -> "windows-1256"
            "he", "heb", "iw" -> "windows-1255"
            "el", "gre", "ell" -> "windows-1253"
            "tr", "tur" -> "windows-1254"
            "pl", "pol", "cs", "cze", "ces", "sk", "slo", "slk", "hu", "hun", "ro", "rum", "ron", "hr", "hrv", "sl", "slv" -> "windows-1250"
            "zh", "chi", "zho" -> "GB18030"
            "ja", "jpn" -> "Shift_JIS"
            "ko", "kor" -> "EUC-KR"
            "th", "tha" -> "TIS-620"
            "vi", "vie" -> "windows-1258"
            else -> "windows-1252"
        }
        // A charset the runtime lacks falls back to ISO-8859-1, which decodes every byte.
        return runCatching { Charset.forName(name) }.getOrDefault(Charsets.ISO_8859_1)
    }

    /**
     * Takes the first token on each side of the arrow, so WebVTT cue settings after the end time
     * are ignored.
     */
    private val ARROW_LINE = Regex("""^\s*(\S+)\s*-->\s*(\S+)""")
    /**
     * Skips the field before Start, captures Start and End, skips six more fields and keeps the
     * rest as text, so commas inside the text survive.
     */
    private val SSA_DIALOGUE = Regex("""^\s*Dialogue:\s*[^,]*,([^,]+),([^,]+),(?:[^,]*,){6}(.*)$""", RegexOption.IGNORE_CASE)

    /**
     * Cues of a SubRip, WebVTT or SSA/ASS text, sorted by start. Cues whose end is not after
     * their start, or whose text is empty after tags are removed, are left out.
     */
    fun parseCues(raw: String): List<TimedCue> {
        // Line endings are normalised first, so CRLF and lone-CR files split the same way.
        val lines = raw.replace("\r\n", "\n").replace('\r', '\n').split('\n')
        val cues = ArrayList<TimedCue>()
        var i = 0
        while (i < lines.size) {
            val line = lines[i]
            // A Dialogue line is a whole cue on one line and never opens a text block.
            SSA_DIALOGUE.find(line)?.let { m ->
                val start = parseTimestamp(m.groupValues[1])
                val end = parseTimestamp(m.groupValues[2])
                val text = cleanText(m.groupValues[3])
                if (start != null && end != null && end > start && text.isNotEmpty()) cues += TimedCue(start, end, text)
                i++
                continue
            }
            // Lines that are neither dialogue nor arrow lines, such as SubRip counters and WebVTT
            // headers, are skipped.
            val arrow = ARROW_LINE.find(line)
            if (arrow == null) {
                i++
                continue
            }
            val start = parseTimestamp(arrow.groupValues[1])
            val end = parseTimestamp(arrow.groupValues[2])
            i++
            val text = StringBuilder()
            // Text runs until a blank line or the next arrow line, so a cue missing its blank
            // separator does not swallow the next cue.
            while (i < lines.size && lines[i].isNotBlank() && ARROW_LINE.find(lines[i]) == null) {
                if (text.isNotEmpty()) text.append('\n')
                text.append(lines[i])
                i++
            }
            val cleaned = cleanText(text.toString())
            if (start != null && end != null && end > start && cleaned.isNotEmpty()) cues += TimedCue(start, end, cleaned)
        }
        return cues.sortedBy { it.startMs }
    }

    /**
     * Removes {...} override blocks, turns \N and \n into line breaks and \h into a space, and
     * drops tags of up to 40 characters and empty lines. For example, {\i1}Hello\Nworld becomes
     * Hello and world on two lines.
     */
    private fun cleanText(raw: String): String = raw
        .replace(Regex("\\{[^}]*\\}"), "")
        .replace("\\N", "\n").replace("\\n", "\n").replace("\\h", " ")
        .replace(Regex("<[^>]{1,40}>"), "")
        .lines().map { it.trim() }.filter { it.isNotEmpty() }.joinToString("\n")

    /** `h:mm:ss,mmm`, `h:mm:ss.cc` or `mm:ss.mmm`, in milliseconds. */
    internal fun parseTimestamp(raw: String): Long? {
        // Hours are optional, so any two-part value is read as minutes and seconds. Fields are not
        // range-checked, so 00:75 gives 75 s.
        val m = Regex("""^(?:(\d+):)?(\d{1,2}):(\d{1,2})(?:[.,](\d{1,3}))?$""").matchEntire(raw.trim()) ?: return null
        val h = m.groupValues[1].ifEmpty { "0" }.toLong()
        val min = m.groupValues[2].toLong()
        val sec = m.groupValues[3].toLong()
        val frac = m.groupValues[4]
        // The fraction is scaled by its digit count: .5 is 500 ms, .12 (ASS centiseconds) is 120
        // ms and ,456 is 456 ms.
        val ms = when (frac.length) {
            0 -> 0L
            1 -> frac.toLong() * 100
            2 -> frac.toLong() * 10
            else -> frac.toLong()
        }
        // Example: 1:02:03,456 gives ((1*60+2)*60+3)*1000+456 = 3,723,456 ms.
        return ((h * 60 + min) * 60 + sec) * 1000 + ms
    }

    /**
     * Share of the reference cues that a cue of [cues] starts with, within
     * [MATCH_TOLERANCE_MS]; only references inside the span of [cues] count. 0.0 when either side
     * is empty.
     */
    fun scoreByTiming(cues: List<TimedCue>, references: List<TimedCue>): Double {
        if (cues.isEmpty() || references.isEmpty()) return 0.0
        val starts = cues.map { it.startMs }.sorted()
        // Reference starts outside the candidate's own span, widened by the tolerance, are
        // ignored, so a file covering only part of the film is not marked down for the rest.
        val from = starts.first() - MATCH_TOLERANCE_MS
        val to = cues.maxOf { it.endMs } + MATCH_TOLERANCE_MS
        val inSpan = references.filter { it.startMs in from..to }
        if (inSpan.isEmpty()) return 0.0
        val matched = inSpan.count { nearestDistance(starts, it.startMs) <= MATCH_TOLERANCE_MS }
        // Example: 40 references in span, 30 of them within 500 ms of a cue start, score 0.75.
        return matched.toDouble() / inSpan.size
    }

    /**
     * The offset that best maps [cues] onto [references] in each third of the reference
     * timeline, oldest third first: every cue start within [windowMs] of a reference start votes
     * for their difference, and the median difference around the winning vote is the third's
     * offset. A third with fewer than [MIN_SEGMENT_VOTES] votes for its winner is left out.
     */
    fun segmentOffsets(cues: List<TimedCue>, references: List<TimedCue>, windowMs: Long): List<Long> {
        if (cues.isEmpty() || references.isEmpty()) return emptyList()
        val refs = references.sortedBy { it.startMs }
        val first = refs.first().startMs
        // The thirds split the time span of the reference starts, not their count: starts from 0
        // to 90,000 ms give 0 to 30,000, 30,000 to 60,000 and 60,000 onward.
        val span = refs.last().startMs - first
        val cueStarts = cues.map { it.startMs }.sorted()
        val out = ArrayList<Long>(3)
        for (third in 0 until 3) {
            val lo = first + span * third / 3
            // The last third is open-ended, so the final reference start (first plus span) falls
            // in it. With a zero span, every reference lands in the last third.
            val hi = if (third == 2) Long.MAX_VALUE else first + span * (third + 1) / 3
            val segment = refs.filter { it.startMs >= lo && (it.startMs < hi || third == 2) }
            estimateOffset(cueStarts, segment, windowMs)?.let { out += it }
        }
        return out
    }

    /**
     * The offset (reference minus cue) most pairs of [cueStarts] and [refs] starts within
     * [windowMs] vote for, or null when its vote count is below [MIN_SEGMENT_VOTES].
     */
    internal fun estimateOffset(cueStarts: List<Long>, refs: List<TimedCue>, windowMs: Long): Long? {
        val votes = HashMap<Long, Int>()
        val diffs = ArrayList<Long>()
        for (ref in refs) {
            for (start in cueStarts) {
                val d = ref.startMs - start
                if (abs(d) > windowMs) continue
                diffs += d
                // floorDiv keeps bins even across zero: a difference of -50 ms goes to bin -1 and
                // +50 ms to bin 0.
                val bin = Math.floorDiv(d, BIN_MS)
                votes[bin] = (votes[bin] ?: 0) + 1
            }
        }
        if (votes.isEmpty()) return null
        // Votes are pooled over the bin and its two neighbours; ties go to the offset nearest zero.
        var bestBin = 0L
        var bestVotes = -1
        for (bin in votes.keys) {
            val v = (votes[bin - 1] ?: 0) + votes.getValue(bin) + (votes[bin + 1] ?: 0)
            // Example with a 1,000 ms window: differences of 180, 210, 250, 260 and 900 fill bins
            // 1, 2, 2, 2 and 9. Bins 1 and 2 both pool 4 votes, and the tie goes to bin 1, which
            // is nearer zero.
            if (v > bestVotes || (v == bestVotes && abs(bin) < abs(bestBin))) {
                bestVotes = v
                bestBin = bin
            }
        }
        if (bestVotes < MIN_SEGMENT_VOTES) return null
        // The median is taken over the raw differences in the winning bin and its neighbours: 180,
        // 210, 250 and 260 give 250, the upper middle. The list is never empty, because the
        // winning bin itself holds votes.
        val near = diffs.filter { Math.floorDiv(it, BIN_MS) in (bestBin - 1)..(bestBin + 1) }.sorted()
        return near[near.size / 2]
    }

    private fun nearestDistance(sorted: List<Long>, value: Long): Long {
        var lo = 0
        var hi = sorted.size - 1
        // Finds the first index whose value is not below the target (or the last index), then
        // checks that index and its two neighbours. An empty list gives Long.MAX_VALUE.
        while (lo < hi) {
            val mid = (lo + hi) ushr 1
            if (sorted[mid] < value) lo = mid + 1 else hi = mid
        }
        var best = Long.MAX_VALUE
        for (i in (lo - 1)..(lo + 1)) if (i in sorted.indices) best = minOf(best, abs(sorted[i] - value))
        return best
    }
}
