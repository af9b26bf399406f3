package com.zenvaria.tv.ui.screens.player.audiosync

import com.zenvaria.tv.ui.screens.player.audiosync.asr.AsrSyncEngine
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher.TimedCue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Audio sync's tasks as SyncTaskFunction runs them: a reference source's offset, and what stops one. */
class AudioSubtitleSyncTaskTest {

    private val controller = AudioSubtitleSyncController()

    /** Cues every 4 s from 10 s, [shiftMs] later than the [reference] lines. */
    private fun cues(shiftMs: Long) = (0 until 8).map { TimedCue(10_000L + it * 4_000L + shiftMs, 12_000L + it * 4_000L + shiftMs, "line $it") }

    private val reference = cues(0)

    @Test
    fun aSubtitleTwoSecondsLateIsFoundTwoSecondsOffFromItsReference() {
        val session = AudioSubtitleSyncController.Session("sub", cues(2_000L))
        val result = SyncTaskFunction(controller, { reference }, session).invoke()
        assertEquals(-2_000L, result)
        assertEquals(-2_000L, session.offsetMs)
        assertEquals(1.0, session.score, 0.0)
    }

    @Test
    fun noOffsetWithoutEnoughAgreementAWorseOneOrACancelledRunAndNoneFromTheStandInSpeechEngine() {
        // Two cue starts cannot outvote chance.
        val few = AudioSubtitleSyncController.Session("few", cues(0).take(2))
        assertNull(SyncTaskFunction(controller, { reference.take(2) }, few).invoke())
        assertNull(few.offsetMs)

        // A later source that lines the cues up worse does not replace the offset kept.
        val session = AudioSubtitleSyncController.Session("sub", cues(1_000L))
        assertEquals(-1_000L, SyncTaskFunction(controller, { reference }, session).invoke())
        val partial = reference.take(4) + reference.drop(4).map { it.copy(startMs = it.startMs + 2_000L) }
        assertNull(SyncTaskFunction(controller, { partial }, session).invoke())
        assertEquals(-1_000L, session.offsetMs)

        // A run whose subtitle changed reports nothing.
        val cancelled = AudioSubtitleSyncController.Session("old", cues(3_000L)).apply { cancelled.set(true) }
        assertNull(SyncTaskFunction(controller, { reference }, cancelled).invoke())

        // No speech model here: the speech task ends without an offset.
        val heard = AudioSubtitleSyncController.Session("asr", cues(0))
        assertNull(SyncTaskFunction(controller, heard, AsrSyncEngine()).invoke())
        assertNull(heard.offsetMs)
    }
}
