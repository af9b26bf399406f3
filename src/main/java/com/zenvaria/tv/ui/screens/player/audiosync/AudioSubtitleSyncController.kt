/*
 * Offsets come from one shared path. A list of reference cues, either spots from a SpotSource or
 * heard lines filtered by spokenReferences, goes through match. The result is offered to the
 * Session, which keeps it only if it scores higher than what it holds. Tasks for several sources
 * can offer to one session, since offer is synchronized and its results are volatile.
 */
package com.zenvaria.tv.ui.screens.player.audiosync

import com.zenvaria.tv.ui.screens.player.audiosync.asr.AsrSyncEngine
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Audio-based subtitle sync: works out how far a subtitle's cues are off from what is heard, from
 * reference spots (timed lines known to follow the audio, such as another track's cues) or from
 * recognised speech, and keeps the best-scoring offset in the [Session]. Each source runs as its
 * own task ([SyncTaskFunction]).
 */
class AudioSubtitleSyncController(
    /** Cue and reference starts further apart than this are not paired. */
    val windowMs: Long = DEFAULT_WINDOW_MS,
) {
    /** One sync run over the [cues] of one subtitle. */
    class Session(val subtitleKey: String, val cues: List<SubtitleSyncMatcher.TimedCue>) {
        /** Set when the subtitle or stream changes; tasks still running then report nothing. */
        val cancelled = AtomicBoolean(false)

        /** The offset (reference minus cue, ms) found so far, or null. */
        @Volatile
        var offsetMs: Long? = null
            /**
             * Only offer writes the offset and score, so both change together under the session's
             * lock.
             */
            private set

        /** How well [offsetMs] lines the cues up with their reference, 0 to 1. */
        @Volatile
        var score: Double = 0.0
            private set

        /** Keeps [offset] when it scores better than the one kept; false when it does not. */
        @Synchronized
        fun offer(offset: Long, offsetScore: Double): Boolean {
            // The first offer is always kept while not cancelled, even with score 0. A later one
            // must score strictly higher, so a tie keeps the earlier offset.
            if (cancelled.get() || (offsetMs != null && offsetScore <= score)) return false
            offsetMs = offset
            score = offsetScore
            return true
        }
    }

    /** Timed lines that follow the audio, to line the subtitle's cues up against. */
    fun interface SpotSource {
        fun spots(): List<SubtitleSyncMatcher.TimedCue>
    }

    /**
     * The offset that maps the session's cues onto [references], with its timing score, or null
     * when too few cue starts agree on one.
     */
    fun match(session: Session, references: List<SubtitleSyncMatcher.TimedCue>): SubtitleSyncMatcher.OffsetMatch? {
        if (session.cues.isEmpty() || references.isEmpty()) return null
        // Cue starts are passed sorted, and a null from the matcher means no offset for this
        // round.
        val offset = SubtitleSyncMatcher.estimateOffset(session.cues.map { it.startMs }.sorted(), references, windowMs)
            ?: return null
        // Both ends move by the offset, so a cue at 10,000–12,000 ms with offset 2,500 is scored
        // as 12,500–14,500.
        val shifted = session.cues.map { it.copy(startMs = it.startMs + offset, endMs = it.endMs + offset) }
        return SubtitleSyncMatcher.OffsetMatch(offset, SubtitleSyncMatcher.scoreByTiming(shifted, references))
    }

    /**
     * Recognised lines as references: a line counts where a cue within the window says the same
     * words (at least [MIN_WORD_OVERLAP] of the shorter side's words), at the position it arrived.
     */
    fun spokenReferences(session: Session, samples: List<SubtitleSyncMatcher.SpokenSample>): List<SubtitleSyncMatcher.TimedCue> =
        samples.mapNotNull { sample ->
            val heard = words(sample.text)
            // A sample with no word longer than one character can never match and is skipped.
            if (heard.isEmpty()) return@mapNotNull null
            val said = session.cues.any { cue ->
                kotlin.math.abs(sample.positionMs - cue.startMs) <= windowMs && overlap(heard, words(cue.text)) >= MIN_WORD_OVERLAP
            }
            // The reference starts and ends at the position the line arrived, keeping the heard
            // text.
            if (said) SubtitleSyncMatcher.TimedCue(sample.positionMs, sample.positionMs, sample.text) else null
        }

    private fun words(text: String): Set<String> =
        text.lowercase().split(Regex("[^\\p{L}\\p{N}']+")).filter { it.length > 1 }.toSet()

    private fun overlap(a: Set<String>, b: Set<String>): Double {
        if (a.isEmpty() || b.isEmpty()) return 0.0
        // Dividing by the smaller set lets a short heard fragment match a long cue: {"know",
        // "sam"} against {"don't", "know", "sam"} scores 2/2 = 1.0, well above 0.5.
        return a.intersect(b).size.toDouble() / minOf(a.size, b.size)
    }

    companion object {
        private const val DEFAULT_WINDOW_MS = 15_000L
        private const val MIN_WORD_OVERLAP = 0.5

        /** Matches the session against [source]'s spots; the offset kept, or null. */
        @JvmStatic
        fun runSpotSourceTask(controller: AudioSubtitleSyncController, source: SpotSource, session: Session): Long? {
            // Checked before spots(), so a cancelled session does not build reference spots.
            if (session.cancelled.get()) return null
            val found = controller.match(session, source.spots()) ?: return null
            // Returns the offset only when the session kept it, so callers see just improvements.
            return if (session.offer(found.offsetMs, found.score)) found.offsetMs else null
        }

        /** Matches the session against what [engine] heard; null when it cannot listen or heard no match. */
        @JvmStatic
        fun runAsrTask(controller: AudioSubtitleSyncController, session: Session, engine: AsrSyncEngine): Long? {
            if (session.cancelled.get() || !engine.isAvailable) return null
            val references = controller.spokenReferences(session, engine.drainSpokenSamples())
            val found = controller.match(session, references) ?: return null
            return if (session.offer(found.offsetMs, found.score)) found.offsetMs else null
        }
    }
}
