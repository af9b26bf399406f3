package com.zenvaria.tv.ui.screens.tv.live.aisubs

import android.content.Context
import android.os.SystemClock
import androidx.media3.common.Format
import com.zenvaria.tv.R
import com.zenvaria.tv.ui.screens.player.audiosync.AudioSampleSink
import com.zenvaria.tv.ui.screens.player.audiosync.AudioSyncDecoder
import com.zenvaria.tv.ui.screens.player.audiosync.SileroVad
import com.zenvaria.tv.ui.screens.player.audiosync.SileroVadWeights
import com.zenvaria.tv.ui.screens.player.audiosync.SpeechAnalyzer
import com.zenvaria.tv.ui.screens.player.audiosync.SpeechTimeline
import com.zenvaria.tv.ui.screens.player.audiosync.asr.SpeechSegmenter
import com.zenvaria.tv.ui.screens.tv.live.isBitmapSubtitle

class LiveSpeechPipeline(
    context: Context,
    private val onSegment: (SpeechSegment, Int) -> Unit,
    private val onCaption: (CaptionSentence, Int) -> Unit,
    private val onUnsupportedAudio: (String) -> Unit
) {

    private val appContext = context.applicationContext

    // Loaded once on a background thread; null until ready.
    @Volatile private var weights: SileroVadWeights? = null
    @Volatile var active: Boolean = false

    /**
     * Bumped on every (re)attach and on release. Each sink pair is bound to the generation
     * current when it was made and ignores everything once a newer one exists.
     */
    @Volatile var generation = 0
        private set

    /** The generation the decoder's current audio belongs to; passed along with each segment. */
    @Volatile private var audioGeneration = 0

    /** The displayed playhead (µs) and when it was read (elapsed-realtime ms). */
    @Volatile private var positionUs: Long = UNKNOWN
    @Volatile private var positionAtMs = 0L
    @Volatile private var positionPlaying = false

    /** Where analysis has read to, and the last audio sample tapped (µs). */
    @Volatile private var analysedUs: Long = UNKNOWN
    @Volatile private var lastTapUs: Long = UNKNOWN

    /** Number of times analysis skipped ahead of the backlog. */
    @Volatile var backlogSkips = 0
        private set

    /** Number of speech segments handed to [onSegment]. */
    @Volatile var segmentsEmitted = 0
        private set

    /** Whether analysis is currently dropping a backlog; the skip is counted once per stretch. */
    private var skipping = false

    /** The look-ahead decoder, created lazily once the weights have loaded. */
    @Volatile private var decoder: AudioSyncDecoder? = null

    // Load the VAD weights off the caller's thread.
    init {
        Thread({
            val loaded = runCatching {
                appContext.resources.openRawResource(R.raw.silero_vad_v5_16k).use {
                    SileroVadWeights.read(it)
                }
            }.onFailure { LiveAiSubsLog.w("could not load VAD weights: ${it.message}") }.getOrNull()
            weights = loaded
        }, "LiveAiSubsInit").apply { isDaemon = true }.start()
    }

    /** Builds the decoder on first use; null until the weights have loaded. */
    private fun ensureDecoder(): AudioSyncDecoder? {
        // Fast path without the lock; the second check inside the lock keeps two callers from both
        // building a decoder.
        decoder?.let { return it }
        val loadedWeights = weights ?: return null
        synchronized(this) {
            decoder?.let { return it }
            // The decoder's audio starts at the generation current now; onReset moves it forward
            // when the analyzer restarts after a flush.
            audioGeneration = generation
            val analyzer = SpeechAnalyzer(SileroVad(loadedWeights), SpeechTimeline())
            val segmenter = SpeechSegmenter(MAX_SEGMENT_FRAMES, SOFT_MAX_SEGMENT_FRAMES) { frame, samples ->
                // Each VAD frame spans 32 ms; samples are 16 kHz mono.
                val startUs = frame * 32_000L
                val endUs = startUs + samples.size * 1_000_000L / 16_000L
                segmentsEmitted++
                onSegment(SpeechSegment(startUs, endUs, samples), audioGeneration)
            }
            analyzer.setChunkListener(object : SpeechAnalyzer.ChunkListener {
                override fun onChunk(frame: Int, chunk: FloatArray, probability: Float) {
                    val chunkUs = frame * 32_000L
                    analysedUs = chunkUs
                    // Once analysis lags, only the first late chunk flushes the decoder; later
                    // late chunks in the same stretch are just dropped until one lands ahead
                    // again.
                    if (isBehindPlayback(chunkUs)) {
                        if (!skipping) {
                            skipping = true
                            skipBacklog()
                        }
                        return
                    }
                    // A chunk ahead of the playhead ends the stretch, so the next fall-behind
                    // counts as a new skip.
                    skipping = false
                    segmenter.onChunk(frame, chunk, probability)
                }

                override fun onReset() {
                    audioGeneration = generation
                    segmenter.onReset()
                }
            })
            return AudioSyncDecoder(analyzer, analyzer, channels = 1) { mime ->
                LiveAiSubsLog.w("no look-ahead decoder for $mime")
                onUnsupportedAudio(mime)
            }.also { decoder = it }
        }
    }

    /**
     * True when [chunkUs] is less than [MIN_USEFUL_AHEAD_US] ahead of the estimated playhead
     * while playing — too late to be useful. False while the position is unknown or playback
     * is paused.
     */
    private fun isBehindPlayback(chunkUs: Long): Boolean {
        val playhead = estimatedPositionUs()
        // Example: playhead at 10 s means chunks before 12.5 s are too late.
        return playhead != UNKNOWN && positionPlaying && chunkUs < playhead + MIN_USEFUL_AHEAD_US
    }

    /**
     * Jump analysis forward to stay useful: count the skip and flush the decoder so it
     * restarts at the newest audio.
     */
    private fun skipBacklog() {
        backlogSkips++
        analysedUs = UNKNOWN
        LiveAiSubsLog.i("analysis fell behind playback; skipping to the newest audio " +
            "(skip #$backlogSkips)")
        decoder?.discontinuity()
    }

    /**
     * Start (or restart) a tap attachment and return a fresh sink pair bound to the new
     * generation.
     */
    fun newSinks(): LiveTapSinks {
        // Bumping first makes every earlier sink stale before the new pair exists, so old
        // renderers stop feeding the decoder at once.
        generation++
        val gen = generation
        reset()
        return LiveTapSinks(ChannelSink(gen), CaptionSink(gen))
    }

    /** Drop the tap and analysis positions and flush the decoder. */
    fun reset() {
        analysedUs = UNKNOWN
        lastTapUs = UNKNOWN
        decoder?.discontinuity()
    }

    /** How far (µs) the last tapped audio sample is ahead of the playhead; null while either is unknown. */
    fun tapAheadUs(): Long? {
        val last = lastTapUs
        val position = estimatedPositionUs()
        if (last == UNKNOWN || position == UNKNOWN) return null
        return last - position
    }

    /** Records the playhead reported by the player and whether it is playing. */
    fun onPosition(periodPositionUs: Long, playing: Boolean) {
        positionUs = periodPositionUs
        positionAtMs = SystemClock.elapsedRealtime()
        positionPlaying = playing
    }

    fun estimatedPositionUs(): Long {
        val base = positionUs
        if (base == UNKNOWN) return UNKNOWN
        // Dead reckoning: while playing, extrapolate from the last reported position by
        // elapsed realtime.
        return if (positionPlaying) {
            // Example: reported 5,000,000 µs, 200 ms ago, gives 5,200,000 µs. A stale report keeps
            // advancing until the next onPosition.
            base + (SystemClock.elapsedRealtime() - positionAtMs) * 1000L
        } else {
            base
        }
    }

    val ready: Boolean get() = weights != null

    fun release() {
        // Bumping the generation makes every existing sink ignore samples and discontinuities, so
        // none reach the released decoder.
        generation++ // orphan any still-attached renderer sinks — they drop everything from now
        active = false
        decoder?.release()
        // Cleared so a later ensureDecoder call builds a fresh decoder from the loaded weights.
        decoder = null
    }

    /** Tap this audio renderer — lock to the first track on it and feed only that stream. */
    private inner class ChannelSink(private val sinkGeneration: Int) : AudioSampleSink {
        @Volatile private var lockedTrackId: String? = null

        override fun wantsSamples(format: Format) =
            // A stale sink is dead: it never taps, locks or accepts.
            sinkGeneration == generation &&
                active &&
                lockedTrackId?.let { it == (format.id ?: "(no id)") } != false &&
                ensureDecoder()?.accepts(format) == true

        override fun onSample(format: Format, timeUs: Long, data: ByteArray, offset: Int, size: Int) {
            if (sinkGeneration != generation) return
            // The first sample seen locks the track; later tracks on the same renderer are refused
            // by wantsSamples.
            if (lockedTrackId == null) {
                lockedTrackId = format.id ?: "(no id)"
                LiveAiSubsLog.i("tapping ${format.sampleMimeType} ${format.channelCount}ch ${format.sampleRate}Hz lang=${format.language}")
            }
            // Catch-up gate: while playing, drop audio less than MIN_USEFUL_AHEAD_US ahead of
            // the playhead. While paused, or before the position is known, feed everything.
            val position = estimatedPositionUs()
            // Same rule as analysis, applied before decoding so late audio costs nothing.
            if (position != UNKNOWN && positionPlaying && timeUs < position + MIN_USEFUL_AHEAD_US) return
            // Set only for audio actually offered, so tapAheadUs reflects what reaches the
            // decoder.
            lastTapUs = timeUs
            decoder?.offer(format, timeUs, data, offset, size)
        }

        override fun onDiscontinuity() {
            if (sinkGeneration == generation) decoder?.discontinuity()
        }
    }

    /**
     * Taps a text track: CEA-608 byte pairs go to the assembler, media3 cue samples to the cue
     * reader, and each completed sentence is forwarded to [onCaption].
     */
    inner class CaptionSink(private val sinkGeneration: Int) : AudioSampleSink {
        private val assembler = Cea608TextAssembler { sentence ->
            // Same generation gate as the channel sink.
            if (sinkGeneration == generation) onCaption(sentence, sinkGeneration)
        }
        private val cueReader = CaptionCueReader { sentence ->
            if (sinkGeneration == generation) onCaption(sentence, sinkGeneration)
        }
        // Formats already logged, so each is logged once
        private val loggedMimes = HashSet<String>()

        override fun wantsSamples(format: Format): Boolean {
            if (sinkGeneration != generation || !active) return false
            val mime = format.sampleMimeType ?: return false
            // The key includes codecs and language, so each distinct variant of a mime type is
            // logged once. The lock guards the set across calling threads.
            val added = synchronized(loggedMimes) { loggedMimes.add("$mime ${format.codecs} ${format.language}") }
            if (added) {
                LiveAiSubsLog.i("text track offered: $mime codecs=${format.codecs} lang=${format.language}")
            }
            // Bitmap subtitles carry no text, so only text-based captions are taken.
            if (format.isBitmapSubtitle()) return false
            return mime == "application/cea-608" || mime == "application/x-media3-cues"
        }

        override fun onSample(format: Format, timeUs: Long, data: ByteArray, offset: Int, size: Int) {
            if (sinkGeneration != generation) return
            // One lock covers both readers, so a feed never overlaps a reset from onDiscontinuity.
            synchronized(assembler) {
                // Media3 cue samples go to the cue reader; anything else is CEA-608 byte pairs.
                if (format.sampleMimeType == "application/x-media3-cues") {
                    cueReader.feed(timeUs, data, offset, size)
                } else {
                    assembler.feed(timeUs, data, offset, size)
                }
            }
        }

        override fun onDiscontinuity() {
            // Drop partly assembled rows and buffered cues.
            synchronized(assembler) { assembler.reset(); cueReader.reset() }
        }
    }

    companion object {
        /**
         * Counts of 32 ms VAD frames: 156 is about 5 s and 110 about 3.5 s.
         */
        const val MAX_SEGMENT_FRAMES = 156
        const val SOFT_MAX_SEGMENT_FRAMES = 110

        /** Audio closer than this ahead of the playhead is skipped while playing. */
        const val MIN_USEFUL_AHEAD_US = 2_500_000L

        private const val NO_ID = "(no id)"
        /**
         * Marks an unknown position; no real playhead or sample time takes this value.
         */
        private const val UNKNOWN = Long.MIN_VALUE
    }
}
