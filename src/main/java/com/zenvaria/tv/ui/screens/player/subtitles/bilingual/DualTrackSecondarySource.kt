package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import kotlin.math.abs

class DualTrackSecondarySource(
    private val store: EmbeddedSubtitleStore,
    private val primaryTrackId: Int?,
    private val secondaryTrackId: Int,
    // Clock used to throttle re-alignment.
    private val clockMs: () -> Long = { System.currentTimeMillis() },
) {

    enum class Status {
        /** Alignment not reliable yet but we have *some* partner-aligned guess. */
        WARMING_UP,
        /** Reliable alignment; lines are mapped with its offset. */
        ALIGNED,
        /** No reliable alignment exists AND no fallback guess either. */
        UNRELIABLE,
        /** The secondary track has no cached cues yet. */
        NO_DATA,
    }

    data class Lookup(
        val text: String?,
        val status: Status,
        val alignment: BilingualAligner.Alignment?,
    )

    // Observed history fallback for the no-primary-track case.
    private val observed = ArrayDeque<TimedText>()
    private val lock = Any()
    private var openObserved: TimedText? = null

    @Volatile private var alignment: BilingualAligner.Alignment? = null
    @Volatile private var alignedAroundMs: Long = Long.MIN_VALUE
    @Volatile private var alignedAtMs: Long = 0L
    // -1 = never aligned.
    @Volatile private var alignedAtVersion: Long = -1L

    /**
     * Alignment of the secondary track against the primary reference cues
     * around [presentationMs]. The primary track's cues are used when one is
     * known, otherwise the observed primary history.
     */
    private fun alignmentAround(presentationMs: Long): BilingualAligner.Alignment {
        var a = alignment
        val version = store.version
        val now = clockMs()
        // Keep the cached result while the store version is unchanged OR it's
        // younger than REALIGN_INTERVAL_MS, as long as the position hasn't
        // moved more than REALIGN_DISTANCE_MS.
        if (a != null &&
            (version == alignedAtVersion || now - alignedAtMs < REALIGN_INTERVAL_MS) &&
            abs(presentationMs - alignedAroundMs) <= REALIGN_DISTANCE_MS
        ) {
            return a
        }

        val reference = if (primaryTrackId != null) {
            store.cues(
                primaryTrackId,
                presentationMs - WINDOW_BEFORE_MS,
                presentationMs + WINDOW_AFTER_MS,
            )
        } else {
            // Copied under the lock so the aligner works on a snapshot while callbacks keep
            // appending.
            synchronized(lock) { observed.toList() }
        }

        // The secondary window is 8 s wider on each side.
        val aligned = store.cues(
            secondaryTrackId,
            presentationMs - (WINDOW_BEFORE_MS + 8_000L),
            presentationMs + (WINDOW_AFTER_MS + 8_000L),
        )
        val fresh = BilingualAligner.align(reference, aligned)
        // A reliable alignment is kept unless the new one is reliable too or
        // reports low overlap.
        a = if (a == null || !a.reliable || fresh.reliable ||
            fresh.reason == BilingualAligner.UnreliableReason.LOW_OVERLAP
        ) {
            fresh
        } else {
            a
        }
        // Each field is volatile on its own, so a concurrent reader may see a mix of old and new
        // values.
        alignment = a
        alignedAtVersion = version
        alignedAtMs = now
        alignedAroundMs = presentationMs
        return a
    }

    /**
     * The primary cue span used to map [presentationMs] onto the secondary
     * timeline: the active primary cue closest to it, preferring one whose
     * text matches [primaryText], or an assumed span starting at
     * [presentationMs].
     */
    private fun primarySpan(primaryText: String, presentationMs: Long): Pair<Long, Long> {
        val trackId = primaryTrackId
        if (trackId != null) {
            val normalized = normaliseForMatch(primaryText)
            val active = store.cues(
                trackId,
                presentationMs - 2_000L,
                presentationMs + 2_000L,
            ).filter {
                // The 500 ms slack keeps a cue that ended or starts just around the position, so a
                // line still counts as active at its boundaries.
                it.startMs <= presentationMs + 500L &&
                    it.endMs >= presentationMs - 500L
            }
            val best = active.minByOrNull { cue ->
                val textPenalty = if (normalized.isNotEmpty() &&
                    textsMatch(normaliseForMatch(cue.text), normalized)
                ) {
                    0
                } else {
                    10_000
                }
                // The 10,000 penalty makes any text-matching cue win over a non-matching one,
                // since active cues start within 2.5 s of the position; e.g. a matching cue 1,200
                // ms away scores 1,200 against 10,300 for a non-matching cue 300 ms away.
                textPenalty + abs(cue.startMs - presentationMs)
            }
            if (best != null) return Pair(best.startMs, best.endMs)
        }
        // With no primary track, or no active cue near the position, the partner is looked up over
        // a 2 s span starting at the position.
        return Pair(presentationMs, presentationMs + ASSUMED_PRIMARY_DURATION_MS)
    }

    private fun textsMatch(a: String, b: String): Boolean =
        a == b || a.contains(b) || b.contains(a)

    /**
     * Look up the secondary line partnering the primary at [presentationMs].
     */
    fun lookup(primaryText: String, presentationMs: Long): Lookup {
        if (store.cueCount(secondaryTrackId) == 0) {
            // No secondary cues cached yet.
            return Lookup(null, Status.NO_DATA, alignment)
        }

        val align = alignmentAround(presentationMs)
        val primarySpan = primarySpan(primaryText, presentationMs)
        // The 9 s margin on each side leaves room for the alignment offset when mapping the
        // primary span onto the secondary cues.
        val partnerLinks = store.cues(
            secondaryTrackId,
            primarySpan.first - 9_000L,
            primarySpan.second + 9_000L,
        )
        return when {
            align.reliable -> {
                val partner = BilingualAligner.partnerText(
                    primarySpan.first,
                    primarySpan.second,
                    partnerLinks,
                    align.offsetMs,
                )
                Lookup(partner, Status.ALIGNED, align)
            }
            // Too few cues to align yet — give a best-effort partner with
            // no offset so something shows.
            align.reason == BilingualAligner.UnreliableReason.TOO_FEW_CUES -> {
                val partner = BilingualAligner.partnerText(
                    primarySpan.first,
                    primarySpan.second,
                    partnerLinks,
                    0L,
                )
                Lookup(partner, Status.WARMING_UP, align)
            }
            // Any other unreliable alignment: no partner line.
            else -> Lookup(null, Status.UNRELIABLE, align)
        }
    }

    /**
     * Records that the primary [text] became visible at [presentationMs],
     * closing any open observation at that moment.
     */
    fun onPrimaryShown(text: String, presentationMs: Long) {
        synchronized(lock) {
            openObserved?.let { open ->
                if (presentationMs > open.startMs) {
                    observed.addLast(open.copy(endMs = presentationMs))
                }
            }
            // A new line implicitly closes the previous one at this position, so back-to-back
            // lines need no clear event between them.
            openObserved = TimedText(
                startMs = presentationMs,
                endMs = presentationMs + 6_000L, // provisional; replaced on close
                text = text,
            )
            // Bound the history buffer; drop the oldest.
            while (observed.size > 400) observed.removeFirst()
        }
    }

    /**
     * Closes the currently-open observation at [presentationMs].
     */
    fun onPrimaryCleared(presentationMs: Long) {
        synchronized(lock) {
            openObserved?.let { open ->
                if (presentationMs > open.startMs) {
                    observed.addLast(open.copy(endMs = presentationMs))
                }
            }
            openObserved = null
        }
    }

    fun currentAlignment(): BilingualAligner.Alignment? = alignment

    fun getSecondaryTrackId(): Int = secondaryTrackId
    fun getPrimaryTrackId(): Int? = primaryTrackId

    internal companion object {
        /**
         * Lower-cased, letters-and-digits-only form used for text matching.
         * Punctuation and case differences are collapsed so "Please
         * Open the Door!" and "please open the door" match.
         */
        internal fun normaliseForMatch(text: String): String =
            text.lowercase().filter { it.isLetterOrDigit() }

        /** Span assumed for the primary line when no primary cue is found. */
        private const val ASSUMED_PRIMARY_DURATION_MS = 2_000L

        /** A position change larger than this forces a re-alignment. */
        private const val REALIGN_DISTANCE_MS = 90_000L

        /** Minimum age of a cached alignment before it is re-run. */
        private const val REALIGN_INTERVAL_MS = 4_000L

        /** Reference window after the position. */
        private const val WINDOW_AFTER_MS = 120_000L

        /** Reference window before the position. */
        private const val WINDOW_BEFORE_MS = 300_000L
    }
}
