/*
 * Builds a small Matroska file in memory from hand-encoded ID, size and payload elements, then
 * serves it from MockWebServer in HTTP byte ranges while recording each Range header.
 * MatroskaIndexSource.load must locate the info, tracks and index through the seek entries written
 * first in the segment and skip the large cluster. It turns each subtitle track's index points
 * into cues, which MatroskaSubtitleIndex then ranks to pick reference tracks. A successful load is
 * reused for the same URL, while a stream that is not Matroska gives null and a fresh fetch on the
 * next try.
 */
package com.zenvaria.tv.ui.screens.player.subtitles

import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The stream URL is the one the player plays; a loopback MockWebServer serves the file in ranges. */
class MatroskaSubtitleIndexTest {
    private val server = MockWebServer()
    /**
     * Only ranged requests are recorded here; a request without a Range header gets the whole file
     * and leaves no entry.
     */
    private val requests = mutableListOf<String>()

    @After
    fun tearDown() = server.shutdown()

    /**
     * Writes the ID big-endian with its leading zero bytes dropped, so 0xAE takes one byte and
     * 0x22B59C takes three. A 0x01 marker byte and seven length bytes follow: an 8-byte payload
     * gets the size bytes 01 00 00 00 00 00 00 08.
     */
    private fun element(id: Long, payload: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        val idBytes = generateSequence(id) { it shr 8 }.takeWhile { it > 0 }.map { (it and 0xFF).toByte() }.toList().reversed()
        idBytes.forEach { out.write(it.toInt()) }
        // Eight-byte size field, as some muxers write.
        out.write(0x01)
        for (shift in 48 downTo 0 step 8) out.write(((payload.size.toLong() shr shift) and 0xFF).toInt())
        out.write(payload)
        return out.toByteArray()
    }

    /**
     * Values are always eight big-endian bytes, so an element's size never depends on the number
     * it holds. With a one-byte ID, uint(0xB2, 1_500) is 17 bytes.
     */
    private fun uint(id: Long, value: Long) = element(id, ByteArray(8) { ((value shr (56 - it * 8)) and 0xFF).toByte() })
    private fun text(id: Long, value: String) = element(id, value.toByteArray())
    private fun concat(vararg parts: ByteArray) = parts.fold(ByteArray(0)) { acc, b -> acc + b }

    private fun track(number: Long, type: Long, language: String, name: String? = null) = element(
        0xAE,
        concat(uint(0xD7, number), uint(0x83, type), text(0x86, "S_TEXT/UTF8"), text(0x22B59C, language), name?.let { text(0x536E, it) } ?: ByteArray(0)),
    )

    /** A file with video track 1, English track 2 ("English SDH"), German 3 and sparse French 4. */
    private fun movie(): ByteArray {
        // The duration is the big-endian bit pattern of the double 600,000.0, and the 1,000,000
        // uint sits beside it. The loader is expected to report exactly 600,000 ms.
        val info = element(0x1549A966, concat(uint(0x2AD7B1, 1_000_000), element(0x4489, java.lang.Double.doubleToLongBits(600_000.0).let { bits -> ByteArray(8) { ((bits shr (56 - it * 8)) and 0xFF).toByte() } })))
        // Track 1 has type 1 and the others type 0x11. Only tracks 2, 3 and 4 come back, in that
        // order.
        val tracks = element(0x1654AE6B, concat(track(1, 1, "und"), track(2, 0x11, "eng", "English SDH"), track(3, 0x11, "ger"), track(4, 0x11, "fre")))
        val points = ArrayList<ByteArray>()
        // Points are written from time 290,000 down to 0, so the loader must sort them. Track 2
        // carries 1,500 and track 3 carries 1,800 as a second child, and track 3's first cue is
        // expected to end at 1,800. Track 4 appears only in the first three points and has no
        // second child.
        for (i in 0 until 30) {
            val positions = mutableListOf(element(0xB7, concat(uint(0xF7, 2), uint(0xB2, 1_500))))
            positions += element(0xB7, concat(uint(0xF7, 3), uint(0xB2, 1_800)))
            if (i < 3) positions += element(0xB7, concat(uint(0xF7, 4)))
            // Listed out of order, as an index may list several tracks' blocks per point.
            points += element(0xBB, concat(uint(0xB3, (29 - i) * 10_000L), *positions.toTypedArray()))
        }
        val cluster = element(0x1F43B675, ByteArray(200_000))
        val cues = element(0x1C53BB6B, concat(*points.toTypedArray()))
        // This first seek head is built with zero offsets only to measure its size. Because uint
        // always writes eight bytes, the real offsets leave that size unchanged, so the positions
        // computed from it are exact.
        val seekHeadSize = element(0x114D9B74, concat(
            element(0x4DBB, concat(element(0x53AB, byteArrayOf(0x15, 0x49, 0xA9.toByte(), 0x66)), uint(0x53AC, 0))),
            element(0x4DBB, concat(element(0x53AB, byteArrayOf(0x16, 0x54, 0xAE.toByte(), 0x6B)), uint(0x53AC, 0))),
            element(0x4DBB, concat(element(0x53AB, byteArrayOf(0x1C, 0x53, 0xBB.toByte(), 0x6B)), uint(0x53AC, 0))),
        )).size
        // Offsets count from the start of the segment's payload, where the seek head comes first.
        // The index offset skips the 200,000-byte cluster.
        val infoAt = seekHeadSize.toLong()
        val tracksAt = infoAt + info.size
        val cuesAt = tracksAt + tracks.size + cluster.size
        // Each entry pairs the four ID bytes of the info, tracks or index element with that
        // element's offset.
        val seekHead = element(0x114D9B74, concat(
            element(0x4DBB, concat(element(0x53AB, byteArrayOf(0x15, 0x49, 0xA9.toByte(), 0x66)), uint(0x53AC, infoAt))),
            element(0x4DBB, concat(element(0x53AB, byteArrayOf(0x16, 0x54, 0xAE.toByte(), 0x6B)), uint(0x53AC, tracksAt))),
            element(0x4DBB, concat(element(0x53AB, byteArrayOf(0x1C, 0x53, 0xBB.toByte(), 0x6B)), uint(0x53AC, cuesAt))),
        ))
        val segment = element(0x18538067, concat(seekHead, info, tracks, cluster, cues))
        return concat(element(0x1A45DFA3, text(0x4282, "matroska")), segment)
    }

    private fun serve(file: ByteArray) {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // A range must give both ends as "bytes=from-to". The end is clamped to the last
                // byte, and the reply is a 206 with just that slice.
                val range = request.getHeader("Range") ?: return MockResponse().setBody(Buffer().write(file))
                requests += range
                val (from, to) = range.removePrefix("bytes=").split('-').map { it.toLong() }
                val end = minOf(to, file.size - 1L)
                return MockResponse().setResponseCode(206)
                    .setBody(Buffer().write(file.copyOfRange(from.toInt(), end.toInt() + 1)))
            }
        }
    }

    @Test
    fun theIndexOfAStreamGivesEachSubtitleTracksCueTimesWithoutItsClusters() = runBlocking {
        serve(movie())
        val url = server.url("/movie.mkv").toString()

        // Only headers passed here reach the server; the assertion against the first recorded
        // request checks that the Referer arrived.
        val timeline = MatroskaIndexSource.load(url, mapOf("Referer" to "https://example.org/"))!!

        assertEquals(600_000L, timeline.durationMs)
        assertEquals(listOf(2L, 3L, 4L), timeline.tracks.map { it.trackNumber })
        assertEquals(listOf("eng", "ger", "fre"), timeline.tracks.map { it.language })
        val german = timeline.tracks[1].cues
        assertEquals(30, german.size)
        assertEquals(SubtitleSyncMatcher.TimedCue(0, 1_800, ""), german.first())
        // Sorting puts the point written first, at 290,000 ms, last.
        assertEquals(290_000L, german.last().startMs)
        // An entry without a duration is given two seconds.
        assertEquals(2_000L, timeline.tracks[2].cues.first().let { it.endMs - it.startMs })
        // No request read the 200 kB cluster.
        assertTrue(requests.all { r -> r.removePrefix("bytes=").split('-').let { it[1].toLong() - it[0].toLong() } < 70_000 })
        assertEquals("https://example.org/", server.takeRequest().getHeader("Referer"))

        // The German track wins as a reference: same count, but the English one looks like SDH.
        val picked = MatroskaSubtitleIndex.pickReferenceTracks(timeline)
        // Tracks 2 and 3 both have 30 cues; the name marks track 2, so track 3 ranks first. The
        // three-cue track 4 is offered only as an alternate.
        assertEquals(listOf(3L, 2L), picked.map { it.trackNumber })
        assertEquals(listOf(4L), MatroskaSubtitleIndex.alternateReferenceTracks(timeline, picked).map { it.trackNumber })

        // A second caller gets the same load.
        val before = server.requestCount
        assertEquals(timeline, MatroskaIndexSource.load(url))
        assertEquals(before, server.requestCount)
    }

    @Test
    fun aStreamThatIsNotMatroskaGivesNoIndexAndIsTriedAgainLater() = runBlocking {
        // The body is playlist text, so no element structure can be read from it.
        serve("#EXTM3U\n#EXT-X-VERSION:3\n".toByteArray())
        val url = server.url("/live.m3u8").toString()
        val messages = mutableListOf<String>()

        // The callback receives exactly one message, and the load yields null.
        assertNull(MatroskaIndexSource.load(url, emptyMap()) { messages += it })
        assertTrue(messages.single().startsWith("matroska index failed"))
        val before = server.requestCount
        assertNull(MatroskaIndexSource.load(url))
        // New requests on the next load show that the failure was not kept.
        assertTrue(server.requestCount > before)
    }
}
