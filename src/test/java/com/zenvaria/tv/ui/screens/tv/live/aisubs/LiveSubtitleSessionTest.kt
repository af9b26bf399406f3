/*
 * Drives LiveSubtitleSession end to end, with a fake LiveCaptionTranslator that records each
 * sentence and replies through `answer`. Captions go in as CEA-608 samples written to a text
 * track. That track comes from LiveTapExtractorOutput, which wraps an output that discards
 * everything. tick(time, …) moves the session's clock, and the cue and status state flows show the
 * result. waitFor idles the main looper until a condition holds, and release idles it once more
 * after teardown.
 */
package com.zenvaria.tv.ui.screens.tv.live.aisubs

import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.extractor.DiscardingTrackOutput
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.SeekMap
import androidx.media3.extractor.TrackOutput
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A live session fed by the demuxer tap: a source's own CEA-608 captions become sentences, go to
 * the caption translator and come back as cues shown at their stream time.
 */
@RunWith(RobolectricTestRunner::class)
class LiveSubtitleSessionTest {

    /**
     * The text of every sentence handed to the translator, in order.
     */
    private val sent = mutableListOf<String>()
    /**
     * Starts as a failure. Each test sets its own answer before its captions can reach the
     * translator.
     */
    private var answer: (CaptionSentence) -> LiveEngineResult = { LiveEngineResult.Failed("unset") }
    private val translator = object : LiveCaptionTranslator {
        override suspend fun translate(sentence: CaptionSentence, targetLanguageName: String, rtl: Boolean): LiveEngineResult {
            sent += sentence.text
            return answer(sentence)
        }
    }
    /**
     * The segment engine gets a blank key. In these tests captions travel through the caption
     * translator.
     */
    private val session = LiveSubtitleSession(RuntimeEnvironment.getApplication(), GeminiSegmentEngine({ "" }), translator)
    /**
     * The same CEA-608 format is given to the track and used to ask the sinks whether they tap.
     */
    private val cea608 = Format.Builder().setSampleMimeType(MimeTypes.APPLICATION_CEA608).build()

    @After
    fun release() {
        // Releases the session, then idles the main looper so work posted during release runs
        // before the next test.
        session.release()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The text track of a tapped demuxer output, as the extractor creates it. */
    private fun textTrack(sinks: LiveTapSinks): TrackOutput {
        val output = LiveTapExtractorOutput(object : ExtractorOutput {
            override fun track(id: Int, type: Int) = DiscardingTrackOutput()
            // The wrapped output only needs to hand out tracks. Track ends and seek maps are
            // ignored.
            override fun endTracks() = Unit
            override fun seekMap(seekMap: SeekMap) = Unit
        }, sinks)
        // The text track is id 2. Setting its format to CEA-608 is what lets the tap see the
        // captions.
        return output.track(2, C.TRACK_TYPE_TEXT).apply { format(cea608) }
    }

    /** One sample of field-1 cc_data: the text's byte pairs, then a carriage return sent twice. */
    private fun caption(track: TrackOutput, timeUs: Long, text: String) {
        // An odd-length text gets one NUL to make whole pairs: "SECOND." has 7 characters and
        // becomes 4 pairs.
        val pairs = text.padEnd(text.length + text.length % 2, '\u0000').chunked(2).map { it[0].code to it[1].code } +
            listOf(0x14 to 0x2D, 0x14 to 0x2D)
        // Each pair becomes a three-byte triple led by 0xFC. "FIRST." gives (3 + 2) × 3 = 15
        // bytes.
        val bytes = pairs.flatMap { (a, b) -> listOf(0xFC.toByte(), a.toByte(), b.toByte()) }.toByteArray()
        track.sampleData(ParsableByteArray(bytes), bytes.size, TrackOutput.SAMPLE_DATA_PART_MAIN)
        // The whole buffer is one key-frame sample at timeUs, with offset 0 and no crypto data.
        track.sampleMetadata(timeUs, C.BUFFER_FLAG_KEY_FRAME, bytes.size, 0, null)
    }

    private fun waitFor(condition: () -> Boolean) {
        // Gives up after 5 s. The final assertion then fails the test instead of hanging.
        val deadline = System.currentTimeMillis() + 5_000
        while (!condition() && System.currentTimeMillis() < deadline) shadowOf(Looper.getMainLooper()).idle()
        assertTrue(condition())
    }

    @Test
    fun aSourcesCaptionsComeBackTranslatedAtTheirStreamTime() {
        session.setTargetLanguage("Spanish", false)
        session.update(enabled = true, hasKey = true, capture = true)
        // The sinks come from the session's current attachment, after it has been enabled.
        val track = textTrack(session.pipeline.newSinks())
        // Each answer is a single cue starting at the sentence's start and lasting 2 s.
        answer = { LiveEngineResult.Cues(listOf(LiveCue(it.startUs, it.startUs + 2_000_000, "Buenas noches.")), "en") }

        // The finished sentence goes out; the unfinished one waits for its end.
        caption(track, 10_000_000, "GOOD EVENING. WELCOME")
        // At 10.5 s the 10–12 s cue is current. Each loop ticks the clock and checks the shown
        // text.
        waitFor { session.tick(10_500_000, true); session.cue.value?.text == "Buenas noches." }
        assertEquals(listOf("GOOD EVENING."), sent)
        assertEquals(LiveAiSubsStatus.Running, session.status.value)
        // At 12.5 s the cue has ended, so nothing is shown.
        session.tick(12_500_000, true)
        assertEquals(null, session.cue.value)
    }

    @Test
    fun staleSinksQuotaAndARejectedKeyHoldCaptionsBack() {
        session.update(enabled = true, hasKey = true, capture = true)
        val oldSinks = session.pipeline.newSinks()
        // A second newSinks call makes the first set stale.
        val sinks = session.pipeline.newSinks()
        // A sink of an earlier attachment neither taps nor hands anything on.
        assertFalse(oldSinks.captions.wantsSamples(cea608))
        answer = { LiveEngineResult.QuotaExceeded }
        caption(textTrack(sinks), 1_000_000, "FIRST.")
        // The first sentence's QuotaExceeded answer pauses the session.
        waitFor { session.status.value is LiveAiSubsStatus.QuotaPaused }
        // While the quota pause lasts nothing more is asked.
        caption(textTrack(sinks), 2_000_000, "SECOND.")
        shadowOf(Looper.getMainLooper()).idle()
        // Only "FIRST." reached the translator: "SECOND." was held back by the pause.
        assertEquals(listOf("FIRST."), sent)

        // Turning the session off and on again clears the quota pause, so "THIRD." is sent.
        session.update(enabled = false, hasKey = true, capture = true)
        session.update(enabled = true, hasKey = true, capture = true)
        answer = { LiveEngineResult.InvalidKey }
        caption(textTrack(sinks), 3_000_000, "THIRD.")
        waitFor { session.status.value == LiveAiSubsStatus.InvalidKey }
        // A rejected key stops the tap until the key changes.
        session.update(enabled = true, hasKey = true, capture = true)
        assertFalse(sinks.captions.wantsSamples(cea608))
        // After onKeyChanged, the next update puts the session back to Running and reopens the
        // tap.
        session.onKeyChanged()
        session.update(enabled = true, hasKey = true, capture = true)
        assertEquals(LiveAiSubsStatus.Running, session.status.value)
        assertTrue(sinks.captions.wantsSamples(cea608))
        session.update(enabled = true, hasKey = false, capture = true)
        // With hasKey false the status is NoKey.
        assertEquals(LiveAiSubsStatus.NoKey, session.status.value)
        // "SECOND." never reached the translator: the pause dropped it rather than queuing it.
        assertEquals(listOf("FIRST.", "THIRD."), sent)
    }
}
