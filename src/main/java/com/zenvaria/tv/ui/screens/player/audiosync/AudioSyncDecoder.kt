/*
 * Samples arrive through offer once accepts has cleared their format. Raw PCM is converted
 * directly. Anything else goes through one MediaCodec decoder, which is kept while mime type, rate
 * and channel count stay the same and is drained after every input. The public methods are
 * synchronized, so only one thread at a time touches the codec and the support cache.
 */
package com.zenvaria.tv.ui.screens.player.audiosync

import android.media.MediaCodec
import android.media.MediaCodecList
import android.media.MediaFormat
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Decodes tapped audio samples on its own (apart from the player's renderer) into 16 kHz audio
 * mixed down to [channels] channel(s) for speech analysis: [pcm] gets the audio with its stream
 * time, [resets] hears of each discontinuity. A compressed format no decoder here takes is
 * refused and told to [onUnsupported] once.
 */
class AudioSyncDecoder(
    private val pcm: PcmSink,
    private val resets: ResetSink,
    private val channels: Int,
    private val onUnsupported: (String) -> Unit,
) {
    interface PcmSink {
        fun onPcm(timeUs: Long, samples: FloatArray)
    }

    interface ResetSink {
        fun onDiscontinuity()
    }

    /**
     * Caches the support answer per mime type, so each type is checked, and reported unsupported,
     * at most once.
     */
    private val supported = HashMap<String, Boolean>()
    private var codec: MediaCodec? = null
    private var codecFormat: Format? = null

    @Synchronized
    fun accepts(format: Format): Boolean {
        val mime = format.sampleMimeType ?: return false
        if (!MimeTypes.isAudio(mime)) return false
        return supported.getOrPut(mime) {
            // Raw PCM needs no decoder. For other types, an unknown rate or channel count is
            // raised to 8,000 Hz and one channel so the codec query gets a valid format, and a
            // throwing query counts as unsupported.
            val ok = mime == MimeTypes.AUDIO_RAW || runCatching {
                MediaCodecList(MediaCodecList.REGULAR_CODECS)
                    .findDecoderForFormat(MediaFormat.createAudioFormat(mime, format.sampleRate.coerceAtLeast(8_000), format.channelCount.coerceAtLeast(1)))
            }.getOrNull() != null
            if (!ok) onUnsupported(mime)
            ok
        }
    }

    @Synchronized
    fun offer(format: Format, timeUs: Long, data: ByteArray, offset: Int, size: Int) {
        if (format.sampleMimeType == MimeTypes.AUDIO_RAW) {
            // The slice is read as little-endian 16-bit values, and an odd trailing byte is left
            // out.
            val samples = ByteBuffer.wrap(data, offset, size).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
            val shorts = ShortArray(samples.remaining()).also { samples.get(it) }
            pcm.onPcm(timeUs, toAnalysisRate(shorts, format.channelCount.coerceAtLeast(1), format.sampleRate))
            return
        }
        val decoder = codecFor(format) ?: return
        // Waits up to 10 ms for an input buffer. If none frees up, the sample is dropped, but
        // pending output is still drained.
        val input = decoder.dequeueInputBuffer(INPUT_TIMEOUT_US)
        if (input >= 0) {
            decoder.getInputBuffer(input)?.apply { clear(); put(data, offset, size) }
            decoder.queueInputBuffer(input, 0, size, timeUs, 0)
        }
        drain(decoder)
    }

    private fun codecFor(format: Format): MediaCodec? {
        val current = codecFormat
        // Reuses the running decoder only for the same mime type, rate and channel count; any
        // change releases it and builds a new one.
        if (codec != null && current != null && current.sampleMimeType == format.sampleMimeType &&
            current.sampleRate == format.sampleRate && current.channelCount == format.channelCount
        ) {
            return codec
        }
        releaseCodec()
        val mime = format.sampleMimeType ?: return null
        return runCatching {
            val mediaFormat = MediaFormat.createAudioFormat(mime, format.sampleRate, format.channelCount)
            format.initializationData.forEachIndexed { i, bytes -> mediaFormat.setByteBuffer("csd-$i", ByteBuffer.wrap(bytes)) }
            MediaCodec.createDecoderByType(mime).apply {
                try {
                    configure(mediaFormat, null, null, 0)
                    start()
                } catch (t: Throwable) {
                    this.release()
                    throw t
                }
            }
        }.onFailure { onUnsupported(mime) }.getOrNull()?.also {
            codec = it
            codecFormat = format
        }
    }

    private fun drain(decoder: MediaCodec) {
        val info = MediaCodec.BufferInfo()
        while (true) {
            // A zero timeout never blocks: the loop takes whatever output is ready and returns on
            // try-again-later or any other negative code.
            val index = decoder.dequeueOutputBuffer(info, 0)
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) continue
            if (index < 0) return
            val buffer = decoder.getOutputBuffer(index)
            if (buffer != null && info.size > 0) {
                buffer.position(info.offset)
                buffer.limit(info.offset + info.size)
                val shorts = ShortArray(info.size / 2)
                buffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts)
                // Channel count and rate are read from the decoder's current output format, which
                // can differ from the input Format.
                val out = decoder.outputFormat
                pcm.onPcm(
                    info.presentationTimeUs,
                    toAnalysisRate(shorts, out.getInteger(MediaFormat.KEY_CHANNEL_COUNT), out.getInteger(MediaFormat.KEY_SAMPLE_RATE)),
                )
            }
            // Every dequeued buffer is given back, including empty ones, or the decoder would run
            // out of output buffers.
            decoder.releaseOutputBuffer(index, false)
        }
    }

    /** Mixes interleaved 16-bit audio down and resamples it (linearly) to 16 kHz. */
    private fun toAnalysisRate(interleaved: ShortArray, sourceChannels: Int, sampleRate: Int): FloatArray {
        val frames = interleaved.size / sourceChannels
        val mixed = FloatArray(frames) { frame ->
            var sum = 0f
            for (c in 0 until sourceChannels) sum += interleaved[frame * sourceChannels + c] / 32768f
            sum / sourceChannels
        }
        if (sampleRate == ANALYSIS_RATE || frames == 0) return mixed
        // Example: 1,920 stereo shorts at 48 kHz give 960 frames, 320 output frames and a step of
        // 3.0 source frames.
        val outCount = (frames.toLong() * ANALYSIS_RATE / sampleRate).toInt()
        val step = sampleRate.toDouble() / ANALYSIS_RATE
        return FloatArray(outCount * channels) { i ->
            val position = (i / channels) * step
            // Clamping keeps the last output frames inside the source; position 4.5 blends frames
            // 4 and 5 half and half.
            val low = position.toInt().coerceAtMost(frames - 1)
            val high = (low + 1).coerceAtMost(frames - 1)
            val fraction = (position - low).toFloat()
            mixed[low] + (mixed[high] - mixed[low]) * fraction
        }
    }

    @Synchronized
    fun discontinuity() {
        // Flushing drops decoder input and output from before the jump. The reset is passed on
        // even when there is no codec or flush throws.
        runCatching { codec?.flush() }
        resets.onDiscontinuity()
    }

    @Synchronized
    fun release() {
        releaseCodec()
    }

    private fun releaseCodec() {
        codec?.let { runCatching { it.stop() }; runCatching { it.release() } }
        codec = null
        codecFormat = null
    }

    private companion object {
        const val ANALYSIS_RATE = 16_000
        const val INPUT_TIMEOUT_US = 10_000L
    }
}
