/*
 * Exercises SubtitleSyncMatcher from download to comparison. loadRaw fetches a subtitle, undoes
 * gzip and picks a legacy charset from the language code. parseCues turns SubRip, WebVTT or ASS
 * text into TimedCue lists sorted by start. scoreByTiming and segmentOffsets compare a candidate
 * against reference cues, and preferTighterFitOnDisagreement arbitrates between two AutoSync
 * retime results.
 */
package com.zenvaria.tv.ui.screens.player.subtitles

import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher.TimedCue
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Subtitle files come from add-on URLs; the test serves them from a loopback MockWebServer. */
class SubtitleSyncMatcherTest {
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    /**
     * Each cue lasts 1.5 s, and its text is made from its start so that every line differs.
     */
    private fun cues(vararg startsMs: Long) = startsMs.map { TimedCue(it, it + 1_500, "line $it") }

    @Test
    fun anAddonSubtitleIsLoadedDecodedParsedAndScoredAgainstTheReference() = runBlocking {
        // A gzipped Windows-1251 SubRip file, as subtitle add-ons often serve Russian subtitles.
        val srt = "1\r\n00:00:01,000 --> 00:00:02,500\r\n<i>Привет</i>\r\n\r\n" +
            "2\r\n00:00:04,000 --> 00:00:05,000 X1:10\r\nКак дела?\r\nХорошо\r\n\r\n" +
            "3\r\n00:00:07,000 --> 00:00:07,000\r\nzero length\r\n"
        // The SubRip text is encoded in the legacy charset before gzipping, so loadRaw has to both
        // decompress and pick that charset from the "rus" code.
        val gz = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(srt.toByteArray(charset("windows-1251"))) } }
        server.enqueue(MockResponse().setBody(Buffer().write(gz.toByteArray())))

        val raw = SubtitleSyncMatcher.loadRaw(server.url("/subs/ru.srt.gz").toString(), "rus")!!
        val parsed = SubtitleSyncMatcher.parseCues(raw)

        // The expected list shows that tags are stripped, the coordinates after the arrow are
        // ignored, two text lines are joined by a newline, and the zero-length third cue is
        // dropped.
        assertEquals(listOf(TimedCue(1_000, 2_500, "Привет"), TimedCue(4_000, 5_000, "Как дела?\nХорошо")), parsed)
        // Both reference starts lie within 300 ms of the parsed starts (1,200 against 1,000 and
        // 3,700 against 4,000), and the score is 1.0.
        assertEquals(1.0, SubtitleSyncMatcher.scoreByTiming(parsed, listOf(TimedCue(1_200, 2_000, ""), TimedCue(3_700, 4_900, ""))), 0.0)
        // The second reference start is 800 ms after the parsed 4,000 ms line, so only one of the
        // two lines counts, giving 0.5.
        assertEquals(0.5, SubtitleSyncMatcher.scoreByTiming(parsed, listOf(TimedCue(1_000, 2_000, ""), TimedCue(4_800, 5_000, ""))), 0.0)

        server.enqueue(MockResponse().setResponseCode(404))
        // A 404 reply yields null rather than an empty text.
        assertNull(SubtitleSyncMatcher.loadRaw(server.url("/missing.srt").toString(), "en"))
    }

    @Test
    fun webVttAndAssCuesAreReadInTimeOrder() {
        // The "intro" identifier line and the line:90% setting are skipped. Both the mm:ss.mmm and
        // h:mm:ss.mmm forms are read, so 1:00:00.000 becomes 3,600,000 ms.
        val vtt = "WEBVTT\n\nintro\n00:01.500 --> 00:03.000 line:90%\n<b>Hi</b>\n\n1:00:00.000 --> 1:00:01.000\nLate\n"
        assertEquals(listOf(1_500L, 3_600_000L), SubtitleSyncMatcher.parseCues(vtt).map { it.startMs })

        // Text is the last of the ten format fields, so its own comma survives. {\an8} is removed
        // and \N becomes a newline. The dialogue listed second starts first in the output.
        val ass = "[Events]\nFormat: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n" +
            "Dialogue: 0,0:00:05.00,0:00:06.50,Default,,0,0,0,,{\\an8}Top, with comma\\NSecond\n" +
            "Dialogue: 0,0:00:02.00,0:00:03.00,Default,,0,0,0,,First\n"
        assertEquals(
            listOf(TimedCue(2_000, 3_000, "First"), TimedCue(5_000, 6_500, "Top, with comma\nSecond")),
            SubtitleSyncMatcher.parseCues(ass),
        )
        // A UTF-8 byte-order mark is dropped; valid UTF-8 is never read as the legacy charset.
        assertEquals("é", SubtitleSyncMatcher.decodeText(byteArrayOf(0xEF.toByte(), 0xBB.toByte(), 0xBF.toByte(), 0xC3.toByte(), 0xA9.toByte()), "ru"))
    }

    @Test
    fun segmentOffsetsFollowADriftingSubtitleThirdByThird() {
        // The reference has 30 cues at 5 s, 15 s, …, 295 s.
        val reference = cues(*LongArray(30) { it * 10_000L + 5_000 })
        // The subtitle starts 2 s late and the lag shrinks by 1 s each third.
        val drifting = reference.mapIndexed { i, c -> c.copy(startMs = c.startMs - (2_000 - (i / 10) * 1_000)) }

        val offsets = SubtitleSyncMatcher.segmentOffsets(drifting, reference, 10_000L)

        assertEquals(listOf(2_000L, 1_000L, 0L), offsets)
        // Too few matches in a third leave it out rather than guessing.
        assertEquals(emptyList<Long>(), SubtitleSyncMatcher.segmentOffsets(cues(0, 500_000), reference, 10_000L))
    }

    @Test
    fun theTighterRetimeWinsOnlyWhenTwoConfidentFitsDisagree() {
        // Both cues sit at 1 s and 600 s, so the two fits can be compared across the whole span.
        fun result(scale: Double, intercept: Double, residual: Double, confident: Boolean = true) = AutoSyncTimelineRetimeResult(
            cues = listOf(AutoSyncRetimedCue(1_000, 2_000, 0, 0), AutoSyncRetimedCue(600_000, 601_000, 0, 0)),
            confident = confident,
            alignmentSource = "test",
            alignmentScale = scale,
            alignmentInterceptMs = intercept,
            targetCoverage = 1.0,
            referenceCoverage = 1.0,
            averageGroupCost = 0.0,
            simpleGroupRatio = 1.0,
            medianGroupResidualMs = residual,
        )
        // Same intercept but a 25 fps scale change: 600 s in, the fits are 24 s apart.
        assertTrue(preferTighterFitOnDisagreement(result(1.04, 0.0, 40.0), result(1.0, 0.0, 90.0))!!)
        // With 120 ms against 90 ms, the first fit is the looser one, so the verdict is false.
        assertFalse(preferTighterFitOnDisagreement(result(1.04, 0.0, 120.0), result(1.0, 0.0, 90.0))!!)
        // Within 300 ms of each other everywhere: no verdict.
        assertNull(preferTighterFitOnDisagreement(result(1.0, 250.0, 10.0), result(1.0, 0.0, 90.0)))
        // An unconfident fit takes no part, so there is no verdict.
        assertNull(preferTighterFitOnDisagreement(result(1.04, 0.0, 40.0, confident = false), result(1.0, 0.0, 90.0)))
        // Equal residuals give no verdict even though the fits disagree by 24 s.
        assertNull(preferTighterFitOnDisagreement(result(1.04, 0.0, 90.0), result(1.0, 0.0, 90.0)))
    }
}
