/*
 * Decoded audio flows from onPcm to the VAD and on to the listener, with the timeline numbering
 * the chunks. A discontinuity clears the partial chunk, the VAD state and the timeline, so the
 * next audio starts a fresh count.
 */
package com.zenvaria.tv.ui.screens.player.audiosync

/**
 * Cuts the decoder's 16 kHz mono audio into 32 ms chunks, asks the voice activity detector how
 * likely each holds speech and tells the [ChunkListener] with the chunk's frame on the timeline.
 */
class SpeechAnalyzer(
    private val vad: SileroVad,
    private val timeline: SpeechTimeline,
) : AudioSyncDecoder.PcmSink, AudioSyncDecoder.ResetSink {

    interface ChunkListener {
        fun onChunk(frame: Int, chunk: FloatArray, probability: Float)
        fun onReset()
    }

    @Volatile private var listener: ChunkListener? = null
    private val buffer = FloatArray(SpeechTimeline.FRAME_SAMPLES)
    private var filled = 0

    fun setChunkListener(listener: ChunkListener) {
        this.listener = listener
    }

    override fun onPcm(timeUs: Long, samples: FloatArray) {
        // A negative nextFrame means the timeline has no anchor, so any partial chunk is dropped
        // and this buffer's time becomes the start.
        if (timeline.nextFrame < 0) {
            filled = 0
            timeline.anchor(timeUs)
        }
        var index = 0
        while (index < samples.size) {
            val count = minOf(samples.size - index, buffer.size - filled)
            System.arraycopy(samples, index, buffer, filled, count)
            filled += count
            index += count
            if (filled == buffer.size) {
                // The listener gets its own copy because the buffer is refilled straight away; a
                // leftover part chunk waits for the next call.
                val chunk = buffer.copyOf()
                filled = 0
                val probability = vad.process(chunk)
                listener?.onChunk(timeline.advance(), chunk, probability)
            }
        }
    }

    override fun onDiscontinuity() {
        filled = 0
        vad.reset()
        timeline.reset()
        listener?.onReset()
    }
}
