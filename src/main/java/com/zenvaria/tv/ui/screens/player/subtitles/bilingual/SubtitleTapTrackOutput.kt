package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.DataReader
import androidx.media3.common.Format
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.common.util.UnstableApi
import androidx.media3.extractor.TrackOutput
import java.io.EOFException

/**
 * Wraps a `TrackOutput`, forwarding every call to [delegate] while decoding
 * each cue as it passes and mirroring it to [EmbeddedSubtitleStore].
 *
 * Format and sample data always flow to the delegate, whether or not a decoder
 * exists for the track.
 */
@OptIn(UnstableApi::class)
@Suppress("DEPRECATION")
class SubtitleTapTrackOutput(
    private val delegate: TrackOutput,
    private val trackId: Int,
    private val store: EmbeddedSubtitleStore,
    private val sourceKey: String?,
) : TrackOutput {

    private var decoder: SubtitleSampleDecoder? = null
    private var format: Format? = null

    // Sample bytes not yet committed by sampleMetadata, held in pending[start, end).
    private var pending = ByteArray(4 * 1024)
    private var start = 0
    private var end = 0
    // Reused buffer for the DataReader overload of sampleData.
    private var scratch = ByteArray(0)
    private val scratchReader = ParsableByteArray()

    // ---- TrackOutput interface -------------------------------------------------

    override fun durationUs(durationUs: Long) {
        delegate.durationUs(durationUs)
    }

    override fun format(format: Format) {
        // The decoder is chosen before the delegate sees the format, so the sample data that
        // follows is already tapped.
        this.format = format
        onFormatInfo(
            format.id,
            format.sampleMimeType,
            format.codecs,
            format.language,
            format.label,
            (format.selectionFlags and C.SELECTION_FLAG_FORCED) != 0,
        )
        delegate.format(format)
    }

    internal fun onFormatInfo(
        formatId: String?,
        mimeType: String?,
        codecs: String?,
        language: String?,
        label: String?,
        forced: Boolean,
    ) {
        // A null decoder makes every other method a plain pass-through for this track.
        decoder = SubtitleSampleDecoder.forFormat(mimeType, codecs)
        // Register the track; never let tap bookkeeping disturb playback.
        runCatching {
            store.onTrack(
                sourceKey,
                EmbeddedTextTrack(
                    trackId = trackId,
                    formatId = formatId,
                    languageTag = language,
                    label = label,
                    mimeType = mimeType,
                    codecs = codecs,
                    isForced = forced,
                ),
            )
        }
    }

    override fun sampleData(input: DataReader, length: Int, allowEndOfInput: Boolean, sampleDataPart: @TrackOutput.SampleDataPart Int): Int {
        val dec = decoder
        if (dec == null) {
            return delegate.sampleData(input, length, allowEndOfInput, sampleDataPart)
        }
        // Grows only when too small, at least 1 KiB, so small reads do not reallocate on each
        // call.
        if (scratch.size < length) scratch = ByteArray(maxOf(length, 1024))
        val read = input.read(scratch, 0, length)
        if (read == C.RESULT_END_OF_INPUT) {
            if (allowEndOfInput) return C.RESULT_END_OF_INPUT
            throw EOFException()
        }
        append(scratch, 0, read)
        // The delegate must see exactly the bytes already consumed from input, so it is fed from
        // scratch rather than from the original reader.
        scratchReader.reset(scratch, read)
        delegate.sampleData(scratchReader, read, sampleDataPart)
        return read
    }

    override fun sampleData(data: ParsableByteArray, length: Int, sampleDataPart: @TrackOutput.SampleDataPart Int) {
        if (decoder != null) append(data.data, data.position, length)
        delegate.sampleData(data, length, sampleDataPart)
    }

    override fun sampleMetadata(timeUs: Long, flags: Int, size: Int, offset: Int, cryptoData: TrackOutput.CryptoData?) {
        val dec = decoder
        if (dec != null) {
            // Sample data is appended before its metadata, and offset counts the bytes written
            // after this sample ends. With end = 100, offset = 10 and size = 30, the sample sits
            // in pending[60, 90).
            val from = end - offset - size // first byte of this sample in pending
            // If from is below start, the sample's head was dropped by the overflow reset, so a
            // partial sample is never decoded. Encrypted or untimed samples are skipped too.
            if (size > 0 && from >= start && timeUs != C.TIME_UNSET && cryptoData == null) {
                runCatching {
                    val cue = dec.decode(timeUs, pending, from, size)
                    if (cue != null) {
                        store.onCue(sourceKey, trackId, cue.startMs, cue.endMs, cue.text)
                    }
                }
            }
            // Drop the bytes of this sample and of everything before it.
            start = maxOf(start, end - offset)
            // Rewinding to zero once the buffer is empty lets later appends reuse the array from
            // its front, without compacting.
            if (start == end) { start = 0; end = 0 }
        }
        delegate.sampleMetadata(timeUs, flags, size, offset, cryptoData)
    }

    private fun append(data: ByteArray, offset: Int, length: Int) {
        if (length <= 0) return
        if (pending.size - end < length) {
            // Compacting first reclaims the committed prefix before any growth is considered.
            if (start > 0) {
                System.arraycopy(pending, start, pending, 0, end - start)
                end -= start
                start = 0
            }
            if (pending.size - end < length) {
                val required = end + length
                if (required > MAX_PENDING_BYTES) {
                    // Drop the buffered bytes rather than grow without bound.
                    // The transport keeps flowing.
                    start = 0; end = 0
                    return
                }
                // Doubling keeps appends amortised linear. For example, 4 KiB grows to 8 KiB
                // unless more is required at once.
                pending = pending.copyOf(maxOf(required, pending.size shl 1))
            }
        }
        System.arraycopy(data, offset, pending, end, length)
        end += length
    }

    private companion object {
        /** Ceiling on the bytes buffered while waiting for sample metadata. */
        const val MAX_PENDING_BYTES = 2 * 1024 * 1024
    }
}
