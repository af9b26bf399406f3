/*
 * Builds the player's renderers so that its audio and subtitles can be tapped. buildAudioSink()
 * installs one AudioCaptureProcessor and exposes it through audioCaptureProcessor.
 * buildTextRenderers() wraps the player's text output in a CueBuffer, which forwards each cue
 * group, records the shown cues and feeds the bilingual publisher. The extract functions read
 * those records by renderer index, each under the lock of the buffers list and then the cue list.
 */
package com.zenvaria.tv.ui.screens.player.engine.exoplayer

import android.content.Context
import android.os.Looper
import androidx.media3.common.text.CueGroup
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.exoplayer.text.TextOutput
import androidx.media3.exoplayer.text.TextRenderer
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleTranslationManager
import com.zenvaria.tv.ui.screens.player.subtitles.bilingual.BilingualCuePublisher
import kotlinx.coroutines.CoroutineScope

/**
 * The player's renderers with the AI subtitle hooks: the audio sink runs an
 * [AudioCaptureProcessor] (PCM chunks for live translation), and each text renderer's cues go to
 * the bilingual bus (translated while the [SubtitleTranslationManager] is on) and into a buffer of
 * the cues shown so far, which sync and subtitle matching read as a reference.
 */
class AiSubtitleRenderersFactory(
    context: Context,
    private val translationManager: SubtitleTranslationManager,
    scope: CoroutineScope,
) : DefaultRenderersFactory(context) {

    /**
     * One publisher is shared by every CueBuffer, and it receives cue text only while translation
     * is enabled.
     */
    private val publisher = BilingualCuePublisher(translationManager, scope)

    /** The audio sink's capture processor; null until the player has built its renderers. */
    @Volatile
    var audioCaptureProcessor: AudioCaptureProcessor? = null
        private set

    /** Cues shown by each text renderer (by its index among this factory's text renderers). */
    private val buffers = mutableListOf<CueBuffer>()

    override fun buildAudioSink(
        context: Context,
        enableFloatOutput: Boolean,
        enableAudioTrackPlaybackParams: Boolean,
    ): AudioSink {
        val processor = AudioCaptureProcessor()
        // The processor is published before the sink is built, and each later sink build replaces
        // the processor that the getter returns.
        audioCaptureProcessor = processor
        return DefaultAudioSink.Builder(context)
            .setEnableFloatOutput(enableFloatOutput)
            .setEnableAudioTrackPlaybackParams(enableAudioTrackPlaybackParams)
            .setAudioProcessors(arrayOf(processor))
            .build()
    }

    override fun buildTextRenderers(
        context: Context,
        output: TextOutput,
        outputLooper: Looper,
        extensionRendererMode: Int,
        out: ArrayList<Renderer>,
    ) {
        // Each call appends one buffer, so the index the extract functions take is the order in
        // which this factory built its text renderers.
        val buffer = CueBuffer(output)
        // The append takes the same lock that extractBufferedReferenceCues takes to read the list.
        synchronized(buffers) { buffers.add(buffer) }
        out.add(TextRenderer(buffer, outputLooper))
    }

    /** Start and end (ms) of each cue the text renderer [index] has shown. */
    fun extractBufferedReferenceIntervals(index: Int): List<LongRange> =
        extractBufferedReferenceCues(index).map { it.startMs..it.endMs }

    /** The texts of the cues the text renderer [index] has shown, in order. */
    fun extractBufferedCueTexts(index: Int): List<String> =
        extractBufferedReferenceCues(index).map { it.text }

    /** The cues the text renderer [index] has shown, with their times, in order. */
    fun extractBufferedReferenceCues(index: Int): List<SubtitleSyncMatcher.TimedCue> {
        // An index with no buffer gives an empty list rather than an error.
        val buffer = synchronized(buffers) { buffers.getOrNull(index) } ?: return emptyList()
        return buffer.snapshot()
    }

    /**
     * Hands each cue group on to the player's output and the bilingual publisher, and closes the
     * shown cue at the next change to record it.
     */
    private inner class CueBuffer(private val output: TextOutput) : TextOutput {
        /**
         * Closed cues in the order they were shown, guarded by this list's own lock, which
         * snapshot() also takes.
         */
        private val cues = mutableListOf<SubtitleSyncMatcher.TimedCue>()
        /**
         * openText and openStartMs hold the text now on screen and the position where it appeared;
         * openText is null when nothing is shown.
         */
        private var openText: String? = null
        private var openStartMs = 0L

        override fun onCues(cueGroup: CueGroup) {
            // The cue group is forwarded first, so display never waits on recording or
            // translation.
            output.onCues(cueGroup)
            // For example, a presentationTimeUs of 12_345_678 gives 12_345 ms.
            val positionMs = cueGroup.presentationTimeUs / 1000L
            // Cues without text, or with only whitespace, are dropped, and the rest are joined one
            // per line.
            val text = cueGroup.cues.mapNotNull { it.text?.toString() }
                .filter { it.isNotBlank() }
                .joinToString("\n")
            synchronized(cues) {
                openText?.let { shown ->
                    if (positionMs > openStartMs) {
                        cues.add(SubtitleSyncMatcher.TimedCue(openStartMs, positionMs, shown))
                    }
                }
                // A blank group closes the open cue without opening a new one.
                openText = text.ifBlank { null }
                openStartMs = positionMs
            }
            // Cues are recorded whatever the translation setting; only publishing depends on it.
            if (!translationManager.isEnabled) return
            if (text.isBlank()) {
                // A group with no text tells the publisher to clear at that time, given in
                // microseconds.
                publisher.clear(cueGroup.presentationTimeUs)
            } else {
                publisher.publish(text, cueGroup.presentationTimeUs)
            }
        }

        /**
         * snapshot() returns a copy, so callers can iterate it while new cues keep arriving.
         */
        fun snapshot(): List<SubtitleSyncMatcher.TimedCue> = synchronized(cues) { cues.toList() }
    }
}
