/*
 * Exercises the bilingual subtitle pipeline end to end: tapping embedded text tracks out of a
 * container extractor, storing their cues, aligning two tracks in time, planning where the second
 * language comes from, and composing what is shown. The first test pushes SubRip samples through
 * SubtitleTapExtractorOutput into EmbeddedSubtitleStore. DualTrackSecondarySource then feeds a
 * SubtitleTranslationManager, whose bus holds the frame that BilingualComposer renders. The other
 * tests hit each piece alone: the cue cap, the aligner's reliability rules,
 * SmartBilingualPlanner's choices and notices, language parsing and matching, the cue bus's
 * generation checks, the per-format sample decoders and the frame-rate aligner.
 */
package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import android.app.Application
import androidx.media3.common.C
import androidx.media3.common.DataReader
import androidx.media3.common.Format
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.SeekMap
import androidx.media3.extractor.TrackOutput
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleTranslationManager
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleTranslationService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BilingualSubtitlesTest {

    /** Swallows what the real decode path would get. */
    private class SinkTrack : TrackOutput {
        override fun format(format: Format) = Unit
        /**
         * Reads and discards exactly length bytes and returns the count read, so the caller sees
         * the data consumed.
         */
        override fun sampleData(input: DataReader, length: Int, allowEndOfInput: Boolean, sampleDataPart: Int): Int =
            input.read(ByteArray(length), 0, length)
        override fun sampleData(data: ParsableByteArray, length: Int, sampleDataPart: Int) = data.skipBytes(length)
        override fun sampleMetadata(timeUs: Long, flags: Int, size: Int, offset: Int, cryptoData: TrackOutput.CryptoData?) = Unit
    }

    /**
     * Gives every track id a fresh sink, standing in for the real output underneath the tap.
     */
    private class SinkOutput : ExtractorOutput {
        override fun track(id: Int, type: Int): TrackOutput = SinkTrack()
        override fun endTracks() = Unit
        override fun seekMap(seekMap: SeekMap) = Unit
    }

    private fun TrackOutput.writeSrt(startMs: Long, durationMs: Long, text: String) {
        // The way Matroska hands SubRip blocks on: a cue-relative timing line, then the text.
        val end = "00:00:%02d,%03d".format(durationMs / 1000, durationMs % 1000)
        val bytes = "1\n00:00:00,000 --> $end\n$text\n".toByteArray()
        // The data goes in first. sampleMetadata then commits it as one sample of bytes.size
        // ending at offset 0, at startMs converted to microseconds.
        sampleData(ParsableByteArray(bytes), bytes.size, TrackOutput.SAMPLE_DATA_PART_MAIN)
        sampleMetadata(startMs * 1000, C.BUFFER_FLAG_KEY_FRAME, bytes.size, 0, null)
    }

    @Test
    fun twoEmbeddedTracksAreTappedAlignedAndShownAsOneBilingualFrame() {
        val store = EmbeddedSubtitleStore()
        val key = "https://media.example/movie.mkv"
        // The tap wraps the sink output and records text tracks into the store under key, using
        // the handle that openSource returns.
        val output = SubtitleTapExtractorOutput(SinkOutput(), store, key, store.openSource(key))
        // The video track is passed through but not recorded: only ids 3, 4 and 5 appear in the
        // store.
        output.track(0, C.TRACK_TYPE_VIDEO)
        val english = output.track(3, C.TRACK_TYPE_TEXT)
        val german = output.track(4, C.TRACK_TYPE_TEXT)
        val pgs = output.track(5, C.TRACK_TYPE_TEXT)
        english.format(Format.Builder().setId("3").setSampleMimeType("application/x-subrip").setLanguage("eng").build())
        german.format(Format.Builder().setId("4").setSampleMimeType("application/x-subrip").setLanguage("ger").setLabel("Deutsch").build())
        // PGS is an image format, so this track is listed but flagged as bitmap.
        pgs.format(Format.Builder().setId("5").setSampleMimeType("application/pgs").setLanguage("fr").build())
        output.endTracks()
        // German lines run 1.2 s late against the English ones.
        for (i in 0 until 12) {
            // Starts step by 4 s plus 0, 700 or 1_400 ms in turn. For i = 5 that is 10_000 +
            // 20_000 + 1_400 = 31_400 ms, and the German line starts at 32_600 ms.
            val at = 10_000L + i * 4_000L + (i % 3) * 700L
            english.writeSrt(at, 1_800, "<i>Line $i</i>")
            german.writeSrt(at + 1_200, 1_800, "Zeile $i")
        }

        assertEquals(listOf(3, 4, 5), store.tracks().map { it.trackId })
        assertTrue(store.tracks()[2].isBitmap)
        assertEquals(12, store.cueCount(4))
        // The stored text has the italic tags removed.
        assertEquals("Line 0", store.cues(3).first().text)

        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)
        // The service's translator returns an empty string, so the German line can only come from
        // the second track.
        val manager = SubtitleTranslationManager(SubtitleTranslationService({ "" }), "German", scope)
        // Track 3 is the primary and track 4 the secondary.
        val source = DualTrackSecondarySource(store, 3, 4)
        manager.secondarySource = source
        val lookups = mutableListOf<DualTrackSecondarySource.Status>()
        manager.onSecondaryLookup = { lookups += it.status }

        BilingualCuePublisher(manager, scope).publish("Line 5", (10_000L + 5 * 4_000L + 1_400L) * 1000)

        val frame = manager.bilingualBus.frame.value!!
        assertEquals("Line 5", frame.original)
        assertEquals("Zeile 5", frame.translation)
        assertEquals(listOf(DualTrackSecondarySource.Status.ALIGNED), lookups)
        // The German track runs 1_200 ms late, so the offset that maps it back onto the English
        // one is -1_200 ms.
        assertEquals(-1_200L, source.currentAlignment()!!.offsetMs)
        val shown = BilingualComposer.compose(frame, BilingualSubtitleSettings.DEFAULT)
        // With default settings the original is shown above the translation.
        assertEquals(listOf("Line 5", "Zeile 5"), shown.map { it.text })
        scope.cancel()
    }

    @Test
    fun aCueBeforeEveryStoredOneAtTheCapEvictsTheEarliest() {
        val store = EmbeddedSubtitleStore()
        store.openSource("k")
        store.onTrack("k", EmbeddedTextTrack(3, "3", "eng", null, "application/x-subrip", null))
        // 8_000 cues one second apart fill the store to its cap for this track.
        for (i in 1..8_000) store.onCue("k", 3, i * 1_000L, i * 1_000L + 500, "Line $i")
        // After a seek back, a cue starting before all of them arrives.
        store.onCue("k", 3, 0L, 500L, "Line 0")
        assertEquals(8_000, store.cueCount(3))
        assertEquals(listOf("Line 0", "Line 2"), store.cues(3, toMs = 2_000L).map { it.text })
    }

    @Test
    fun anUnrelatedSecondaryTrackIsNotTrustedForPairing() {
        // Primary cues come every 5 s and secondary cues every 2.1 s from 900 ms. The spacings
        // never match, so no steady offset pairs them.
        val primary = (0 until 20).map { TimedText(it * 5_000L, it * 5_000L + 1_500, "p$it") }
        val unrelated = (0 until 20).map { TimedText(it * 2_100L + 900, it * 2_100L + 1_400, "s$it") }
        assertFalse(BilingualAligner.align(primary, unrelated).reliable)
        // Five primary cues are below the minimum the aligner needs, even against a perfect copy.
        assertEquals(BilingualAligner.UnreliableReason.TOO_FEW_CUES, BilingualAligner.align(primary.take(5), primary).reason)
        // Half-overlap rule: 0–1000 pairs with 800–1200 (200 ms over a 400 ms cue) but not 900–1300.
        assertEquals("a", BilingualAligner.partnerText(0, 1_000, listOf(TimedText(800, 1_200, "a")), 0))
        // Here the overlap is only 100 ms, under half of the 400 ms cue.
        assertNull(BilingualAligner.partnerText(0, 1_000, listOf(TimedText(900, 1_300, "b")), 0))
    }

    /**
     * Builds a SubtitleCandidate with positional arguments in the constructor's order. By default
     * it is a text track embedded in the container, with no tap id, not forced.
     */
    private fun candidate(
        id: String,
        lang: String?,
        embedded: Boolean = true,
        tap: Int? = null,
        bitmap: Boolean = false,
        label: String? = null,
        forced: Boolean = false,
    ) = SubtitleCandidate(id, lang, label, embedded, bitmap, forced, tap)

    /**
     * Wraps SmartBilingualPlanner.plan with fixed "auto" and "en" arguments. The secondary tag
     * must parse, since the !! throws otherwise.
     */
    private fun plan(
        candidates: List<SubtitleCandidate>,
        secondary: String,
        ai: Boolean = false,
        mode: BilingualGenerationMode = BilingualGenerationMode.AUTO,
        unreliable: Set<String> = emptySet(),
        selected: String? = null,
    ) = SmartBilingualPlanner.plan(
        SmartBilingualPlanner.Input(
            candidates, "auto", SubtitleLanguage.parse(secondary)!!, "en", selected, false, ai, unreliable, mode,
        ),
    )

    @Test
    fun thePlannerMergesEmbeddedTracksBeforeFallingBackToAi() {
        val pool = listOf(
            candidate("ext-fr", "fr", embedded = false),
            candidate("en", "eng", tap = 1),
            candidate("en-sdh", "eng", tap = 6, label = "English SDH"),
            candidate("de", "de", tap = 2),
            candidate("zh", "chi", tap = 3),
            candidate("de-pgs", "de", bitmap = true),
        )
        // English and German text tracks both exist, so they are merged. The plain English track
        // is picked over the SDH one, and the image-only German track is not used.
        val merge = plan(pool, "de") as SmartPlan.MergeEmbedded
        assertEquals("en" to "de", merge.primary.id to merge.secondary.id)
        assertFalse(merge.ambiguousScript)

        // A Chinese track without a script may still be the Simplified one the user wants.
        val ambiguous = plan(pool, "zh-Hans") as SmartPlan.MergeEmbedded
        assertTrue(ambiguous.ambiguousScript)

        // With the German text track flagged unreliable and AI on, AUTO falls back to translating
        // into German and reports why.
        val unreliable = plan(pool, "de", ai = true, unreliable = setOf("de")) as SmartPlan.AiTranslate
        assertEquals(BilingualNotice.Kind.AI_SECONDARY_UNRELIABLE, unreliable.why)
        assertEquals("German", unreliable.target.translationTargetName)
        // MERGE mode rules out that fallback, so only the primary is shown.
        assertEquals(
            BilingualNotice.Kind.MERGE_UNRELIABLE,
            (plan(pool, "de", ai = true, mode = BilingualGenerationMode.MERGE, unreliable = setOf("de")) as SmartPlan.PrimaryOnly).why,
        )
        // Without the German text track only the bitmap German remains, which cannot be merged, so
        // AI is used.
        assertEquals(
            BilingualNotice.Kind.AI_SECONDARY_IMAGE_ONLY,
            (plan(pool.filterNot { it.id == "de" }, "de", ai = true) as SmartPlan.AiTranslate).why,
        )
        // This is the same pool without AI, so nothing can supply German.
        assertEquals(
            BilingualNotice.Kind.PRIMARY_ONLY_NO_AI,
            (plan(pool.filterNot { it.id == "de" }, "de") as SmartPlan.PrimaryOnly).why,
        )
        // AI_TRANSLATE is asked for while AI is off.
        assertEquals(
            BilingualNotice.Kind.AI_NOT_CONFIGURED,
            (plan(pool, "de", mode = BilingualGenerationMode.AI_TRANSLATE) as SmartPlan.PrimaryOnly).why,
        )
        // The selected subtitle is already in the wanted language: nothing to add.
        assertEquals(BilingualNotice.Kind.SAME_LANGUAGE, (plan(pool, "en", ai = true, selected = "en") as SmartPlan.PrimaryOnly).why)
        // Only tracks in the wanted language: none can be the primary under it.
        assertEquals(SmartPlan.Unavailable(BilingualNotice.Kind.NO_TEXT_SUBTITLE), plan(pool.subList(1, 3), "en"))
        // takeLast(1) leaves only the bitmap German track.
        assertEquals(SmartPlan.Unavailable(BilingualNotice.Kind.NO_TEXT_SUBTITLE), plan(pool.takeLast(1), "de"))
    }

    @Test
    fun languagesParseToBaseAndChineseScript() {
        // A region tag or the Cantonese code maps to Chinese in Traditional script. The old Hebrew
        // code maps to "he", and "und" gives no language.
        assertEquals(SubtitleLanguage("zh", "Hant"), SubtitleLanguage.parse("zh_TW"))
        assertEquals(SubtitleLanguage("zh", "Hant"), SubtitleLanguage.parse("yue"))
        assertEquals(SubtitleLanguage("he"), SubtitleLanguage.parse("iw"))
        assertNull(SubtitleLanguage.parse("und"))
        // A track code without a script takes its script from the label.
        assertEquals(SubtitleLanguage("zh", "Hans"), SubtitleLanguage.ofTrack("chi", "简体中文"))
        // A word that merely contains a script name, such as "Johansson", gives no hint.
        assertNull(SubtitleLanguage.scriptHint("Johansson rugby"))
        assertEquals(
            LanguageMatch.AMBIGUOUS_SCRIPT,
            SubtitleLanguageMatcher.match(SubtitleLanguage("zh"), SubtitleLanguage.SIMPLIFIED_CHINESE),
        )
        assertEquals(LanguageMatch.NONE, SubtitleLanguageMatcher.match(SubtitleLanguage.TRADITIONAL_CHINESE, SubtitleLanguage.SIMPLIFIED_CHINESE))
    }

    @Test
    fun theComposerNeverShowsALineTwiceOrNothingWhenTextExists() {
        val settings = BilingualSubtitleSettings.DEFAULT
        val same = BilingualFrame(1, "k", "Hello  there", "Hello\nthere")
        // Texts that differ only in whitespace count as the same line and are shown once, as the
        // original.
        assertEquals(listOf(BilingualRole.ORIGINAL), BilingualComposer.compose(same, settings).map { it.role })
        val frame = BilingualFrame(1, "k", "Hello", "Hallo")
        assertEquals(
            listOf("Hallo", "Hello"),
            BilingualComposer.compose(frame, settings.copy(order = BilingualOrder.TRANSLATION_FIRST)).map { it.text },
        )
        val originalHidden = settings.copy(original = settings.original.copy(visible = false))
        // Hiding the original still shows it when there is no translation, so text that exists is
        // never dropped.
        assertEquals(listOf("Hello"), BilingualComposer.compose(frame.copy(translation = null), originalHidden).map { it.text })
        // TRANSLATION_ONLY with no translation falls back to the original line.
        assertEquals(
            listOf(BilingualRole.ORIGINAL),
            BilingualComposer.compose(frame.copy(translation = null), settings.copy(mode = BilingualDisplayMode.TRANSLATION_ONLY)).map { it.role },
        )
        // OFF shows nothing at all.
        assertEquals(emptyList<BilingualBlock>(), BilingualComposer.compose(frame, settings.copy(mode = BilingualDisplayMode.OFF)))
    }

    @Test
    fun aTranslationArrivingAfterTheNextCueIsDropped() {
        val bus = BilingualCueBus()
        // showCue returns the generation of the new frame, and a translation must carry the
        // current generation to be taken.
        val first = bus.showCue("a", "a", null)
        bus.showCue("b", "b", null)
        // The first cue's generation is stale once "b" is shown, so its translation is rejected.
        assertFalse(bus.deliverTranslation(first, "a", "A", false))
        val current = bus.currentGeneration()
        // Blank text is accepted but stored as no translation.
        assertTrue(bus.deliverTranslation(current, "b", "  ", false))
        assertNull(bus.frame.value!!.translation)
        // resetSecondary starts a new generation, so the one read before it is stale too.
        val reset = bus.resetSecondary()
        assertFalse(bus.deliverTranslation(current, "b", "B", false))
        // A failed delivery marks the frame failed and leaves the translation empty.
        assertTrue(bus.deliverTranslation(reset, "b", "B", true))
        assertTrue(bus.frame.value!!.translationFailed)
        assertNull(bus.frame.value!!.translation)
    }

    @Test
    fun sampleDecodersReadEachContainerFormat() {
        val ssa = "Dialogue: 0:00:01:00,0:00:03.50,0,0,Default,,0,0,0,,{\\i1}One, two\\NThree".toByteArray()
        // The start is the sample time in milliseconds, and the end lies 2_500 ms after it.
        // Override blocks are removed, \N becomes a newline, and the comma inside the text
        // survives.
        assertEquals(DecodedCue(12_000, 14_500, "One, two\nThree"), SsaSampleDecoder.decode(12_000_000, ssa, 0, ssa.size))
        // A declared length past the sample end is clamped.
        val tx3g = byteArrayOf(0x00, 0x7F) + "Hi".toByteArray()
        // The first two bytes declare a text length larger than the two bytes that follow.
        assertEquals("Hi", Tx3gSampleDecoder.decode(0, tx3g, 0, tx3g.size).text)
        val vtt = "WEBVTT\n\n00:00.000 --> 00:00.000\n<c.yellow>x</c> &amp; y".toByteArray()
        // The class tag is stripped and the entity decoded. The start comes from the 5_000_000 µs
        // sample time and the end is null.
        assertEquals(DecodedCue(5_000, null, "x & y"), VttSampleDecoder.decode(5_000_000, vtt, 0, vtt.size))
        // PGS has no text decoder, and neither does a text/x-ssa track whose codecs string is
        // dvbsubs.
        assertNull(SubtitleSampleDecoder.forFormat("application/pgs", null))
        assertNull(SubtitleSampleDecoder.forFormat("text/x-ssa", "dvbsubs"))
        assertEquals(SubripSampleDecoder, SubtitleSampleDecoder.forFormat("application/x-subrip", null))
    }

    @Test
    fun embeddedTimingAlignerFindsAFrameRateChange() {
        // Reference starts fall every 7 s plus a varying amount under 4 s, so the gaps between
        // them are uneven.
        val reference = (0 until 40).map { EmbeddedTimingAligner.Interval(it * 7_000L + (it.toLong() * it * 7_919L) % 4_000L, 0) }
        // The target runs at 25 fps where the reference runs at 23.976.
        val target = reference.map { EmbeddedTimingAligner.Interval(Math.round((it.startMs + 2_000) / 1.0427093760427095), 0) }

        // For a target t = (r + 2_000) / s the reference is r = s·t − 2_000, so the expected
        // result is scale s and shift −2_000 ms.
        val result = EmbeddedTimingAligner.align(reference, target)!!

        assertEquals(1.0427093760427095, result.scale, 1e-9)
        assertTrue(result.confident)
        // Rounding the target to whole milliseconds allows a small error in the shift.
        assertTrue(kotlin.math.abs(result.shiftMs + 2_000) <= 2)
        // Nine intervals are too few, and the aligner returns null.
        assertNull(EmbeddedTimingAligner.align(reference.take(9), target))
    }
}
