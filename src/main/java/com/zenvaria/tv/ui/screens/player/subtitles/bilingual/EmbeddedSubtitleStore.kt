package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import java.util.TreeMap
import java.util.concurrent.atomic.AtomicLong

/**
 * In-memory buffer of the cues emitted by embedded text tracks, grouped by
 * source key and track id. Cues are keyed by start time.
 *
 * Sources are kept behind an LRU bound of [MAX_SOURCES] rather than one global
 * reset, so a second source can be filled while another stays active.
 *
 * Thread-safe: every access goes through [lock]; readers observe changes
 * through [version].
 */
class EmbeddedSubtitleStore {

    /**
     * Holds one track's cues; count tracks the total across all start-time lists.
     */
    private class TrackData(var info: EmbeddedTextTrack) {
        // Identical text at the same start time is stored only once.
        val cues = TreeMap<Long, MutableList<TimedText>>()
        var count = 0
        var openCue: TimedText? = null
    }

    private val lock = Any()

    // Access-ordered map with the source-count bound in the map's own contract.
    private val sources = object : LinkedHashMap<String, LinkedHashMap<Int, TrackData>>(4, 0.75f, true) {
        override fun removeEldestEntry(
            eldest: MutableMap.MutableEntry<String, LinkedHashMap<Int, TrackData>>?,
        ): Boolean = size > MAX_SOURCES
    }
    private val versionCounter = AtomicLong(0L)
    private val generationCounter = AtomicLong(0L)

    // Generation bound by the extractor path; 0 while none is bound.
    private var extractorBoundGeneration = 0L
    private var sourceKey: String? = null

    /**
     * A null source maps to NO_KEY, so null and a real key never share a bucket.
     */
    private fun bucket(forSource: String?): LinkedHashMap<Int, TrackData> =
        sources.getOrPut(forSource ?: NO_KEY) { LinkedHashMap() }

    private val tracks: Map<Int, TrackData>
        get() = sources[sourceKey ?: NO_KEY] ?: emptyMap()

    private fun replace(track: TrackData, old: TimedText, new: TimedText) {
        track.cues[old.startMs]?.let { list ->
            val index = list.indexOf(old)
            if (index >= 0) list[index] = new
        }
    }

    /**
     * Make [key] the active source. A different key starts a new generation and
     * releases any extractor binding.
     */
    fun beginSource(key: String?) = synchronized(lock) {
        if (key != sourceKey) {
            generationCounter.incrementAndGet()
            extractorBoundGeneration = 0L
            sourceKey = key
            versionCounter.incrementAndGet()
        }
    }

    /**
     * Bind an extractor source only if it carries the exact current generation;
     * events from an older generation are ignored.
     */
    fun bindExtractorSource(extractorGeneration: Long, uriKey: String?) = synchronized(lock) {
        if (uriKey.isNullOrBlank() || extractorGeneration <= 0L) return@synchronized
        // A stale generation, for example 3 while the counter is at 4, is dropped so a late
        // extractor cannot rebind an older source.
        if (extractorGeneration != generationCounter.get()) return@synchronized
        extractorBoundGeneration = extractorGeneration
        if (uriKey != sourceKey) {
            sourceKey = uriKey
            versionCounter.incrementAndGet()
        }
    }

    /**
     * Bind a source coming from the ordinary load path. Ignored when the extractor
     * has already bound the current generation and [uriKey] has no stored cues.
     */
    fun bindLoadSource(uriKey: String?) = synchronized(lock) {
        if (uriKey.isNullOrBlank()) return@synchronized
        val currentGeneration = generationCounter.get()
        val hasExistingBucket = sources.containsKey(uriKey)
        // Once the extractor owns the current generation, a load-path key with no cues would point
        // the store at an empty bucket, so it is ignored.
        if (extractorBoundGeneration == currentGeneration && !hasExistingBucket) return@synchronized
        if (uriKey != sourceKey) {
            sourceKey = uriKey
            versionCounter.incrementAndGet()
        }
    }

    /**
     * Same as beginSource: a different key starts a new generation.
     */
    fun setActiveSource(key: String?) = beginSource(key)

    /** Remove every source and start a new generation. */
    fun clear() = synchronized(lock) {
        sources.clear()
        sourceKey = null
        extractorBoundGeneration = 0L
        generationCounter.incrementAndGet()
        versionCounter.incrementAndGet()
    }

    /**
     * Open a new source generation and make [key] the active source. Returns the
     * new generation.
     */
    fun openSource(key: String?): Long = synchronized(lock) {
        // The generation advances even when key is unchanged, so older extractor events stop
        // binding.
        val generation = generationCounter.incrementAndGet()
        extractorBoundGeneration = 0L
        if (key != sourceKey) {
            sourceKey = key
            versionCounter.incrementAndGet()
        }
        generation
    }

    fun currentGeneration(): Long = generationCounter.get()
    fun currentSourceKey(): String? = synchronized(lock) { sourceKey }

    /** Drop one source's text state. */
    fun resetSource(key: String?) = synchronized(lock) {
        // Removing an unknown key leaves the version unchanged.
        if (sources.remove(key ?: NO_KEY) != null) versionCounter.incrementAndGet()
    }

    fun onTrack(forSource: String?, info: EmbeddedTextTrack) = synchronized(lock) {
        val map = bucket(forSource)
        val existing = map[info.trackId]
        if (existing == null) {
            map[info.trackId] = TrackData(info)
        } else {
            existing.info = info
        }
        // Only changes to the active source bump the version; filling another source stays
        // invisible to readers.
        if (forSource == sourceKey) versionCounter.incrementAndGet()
    }

    /**
     * Record one decoded cue for a track already reported through [onTrack].
     * Any open cue on the track is closed at [startMs]; an empty text only closes
     * it. A null [endMs] leaves the new cue open. A missing end, or one not after
     * [startMs], is capped at [UNKNOWN_END_CAP_MS] after the start.
     */
    fun onCue(
        forSource: String?,
        trackId: Int,
        startMs: Long,
        endMs: Long?,
        text: String,
    ) = synchronized(lock) {
        // Cues for an unknown source or a track not yet reported are dropped rather than creating
        // state.
        val sourceState = sources[forSource ?: NO_KEY] ?: return@synchronized
        val track = sourceState[trackId] ?: return@synchronized
        val activeSource = forSource == sourceKey
        val normalized = text.trim()

        track.openCue?.let { open ->
            if (startMs > open.startMs) {
                // The open cue's end can only shrink, so a later cue never extends the earlier one
                // past its capped end.
                replace(track, open, open.copy(endMs = minOf(open.endMs, startMs)))
            }
            track.openCue = null
        }
        // Whitespace-only text still closes the open cue, and that change is published.
        if (normalized.isEmpty()) {
            if (activeSource) versionCounter.incrementAndGet()
            return@synchronized
        }

        // With startMs 10000 and endMs null or at most 10000, the cue ends at 14000.
        val effectiveEnd = when {
            endMs != null && endMs > startMs -> endMs
            else -> startMs + UNKNOWN_END_CAP_MS
        }
        val cue = TimedText(startMs, effectiveEnd, normalized)
        val at = track.cues.getOrPut(startMs) { mutableListOf() }
        // A duplicate leaves the empty list just created by getOrPut in place only if one already
        // held that text, so no empty entry is left behind.
        if (at.any { it.text == cue.text }) return@synchronized

        // At the cap the earliest cue by start time is evicted before the new one is added, so
        // count never exceeds MAX_CUES_PER_TRACK.
        if (track.count >= MAX_CUES_PER_TRACK) {
            val oldest = track.cues.entries.firstOrNull { it.value.isNotEmpty() }
            if (oldest != null) {
                oldest.value.removeAt(0)
                if (oldest.value.isEmpty()) track.cues.remove(oldest.key)
                track.count--
            }
        }
        at.add(cue)
        track.count++
        if (endMs == null) track.openCue = cue
        if (activeSource) versionCounter.incrementAndGet()
    }

    fun track(trackId: Int): EmbeddedTextTrack? = synchronized(lock) { tracks[trackId]?.info }

    /** Tracks in the order they were first reported. */
    fun tracks(): List<EmbeddedTextTrack> = synchronized(lock) { tracks.values.map { it.info } }

    fun cueCount(trackId: Int): Int = synchronized(lock) { tracks[trackId]?.count ?: 0 }

    /** Cues whose interval touches [fromMs, toMs]. */
    fun cues(trackId: Int, fromMs: Long = Long.MIN_VALUE, toMs: Long = Long.MAX_VALUE): List<TimedText> =
        synchronized(lock) {
            val track = tracks[trackId] ?: return@synchronized emptyList()
            // Back up by the longest plausible cue length so a line that started
            // earlier but is still on screen is not missed.
            val floor = if (fromMs == Long.MIN_VALUE) Long.MIN_VALUE else fromMs - MAX_CUE_LOOKBACK_MS
            track.cues.subMap(floor, true, toMs, true).values
                .flatten()
                .filter { it.endMs >= fromMs && it.startMs <= toMs }
        }

    /** Bumps whenever the stored state of the active source changes. */
    val version: Long get() = versionCounter.get()

    companion object {
        const val UNKNOWN_END_CAP_MS = 4_000L
        private const val NO_KEY = "\u0000none"
        private const val MAX_CUES_PER_TRACK = 8_000
        private const val MAX_SOURCES = 2
        // How far before the queried start cues are scanned.
        private const val MAX_CUE_LOOKBACK_MS = 30_000L
    }
}
