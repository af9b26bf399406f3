/*
 * Sits between an extractor and the real track output and forwards every call. It also collects
 * the bytes of the main sample data part in pending, and each sampleMetadata call cuts one
 * finished sample out of them for the sink.
 */
package com.zenvaria.tv.ui.screens.player.audiosync

import androidx.media3.common.C
import androidx.media3.common.DataReader
import androidx.media3.common.Format
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.extractor.TrackOutput
import java.io.ByteArrayOutputStream
import java.io.EOFException

/**
 * A [TrackOutput] that hands everything to [delegate] unchanged and, while [sink] wants the
 * track's samples, copies each whole sample to it as its metadata arrives.
 */
class AudioTapTrackOutput(
    private val delegate: TrackOutput,
    private val sink: AudioSampleSink,
) : TrackOutput {

    private var format: Format? = null

    /** Sample bytes written since the last whole sample was handed on. */
    private val pending = ByteArrayOutputStream()

    private fun tapping(sampleDataPart: Int): Boolean {
        val current = format
        val wanted = sampleDataPart == TrackOutput.SAMPLE_DATA_PART_MAIN && current != null && sink.wantsSamples(current)
        // Dropping buffered bytes whenever tapping stops keeps stale data from being glued onto a
        // later sample.
        if (!wanted) pending.reset()
        return wanted
    }

    override fun format(format: Format) {
        this.format = format
        delegate.format(format)
    }

    override fun durationUs(durationUs: Long) = delegate.durationUs(durationUs)

    override fun sampleData(input: DataReader, length: Int, allowEndOfInput: Boolean, sampleDataPart: Int): Int {
        if (!tapping(sampleDataPart)) return delegate.sampleData(input, length, allowEndOfInput, sampleDataPart)
        // The bytes are read into a local copy so they can be both kept and passed on; fewer than
        // length may arrive.
        val buffer = ByteArray(length)
        val read = input.read(buffer, 0, length)
        if (read == C.RESULT_END_OF_INPUT) {
            if (allowEndOfInput) return C.RESULT_END_OF_INPUT
            throw EOFException()
        }
        pending.write(buffer, 0, read)
        delegate.sampleData(ParsableByteArray(buffer, read), read, sampleDataPart)
        return read
    }

    override fun sampleData(data: ParsableByteArray, length: Int, sampleDataPart: Int) {
        if (tapping(sampleDataPart)) pending.write(data.data, data.position, length)
        delegate.sampleData(data, length, sampleDataPart)
    }

    override fun sampleMetadata(timeUs: Long, flags: Int, size: Int, offset: Int, cryptoData: TrackOutput.CryptoData?) {
        delegate.sampleMetadata(timeUs, flags, size, offset, cryptoData)
        val current = format ?: return
        val bytes = pending.toByteArray()
        // The sample ends [offset] bytes before the newest data written.
        val start = bytes.size - offset - size
        // A negative start means part of the sample arrived while untapped; such samples and
        // encrypted ones are not handed on.
        if (start >= 0 && cryptoData == null) sink.onSample(current, timeUs, bytes, start, size)
        pending.reset()
        // The offset bytes already belong to the next sample, so they are kept for it.
        if (offset > 0 && offset <= bytes.size) pending.write(bytes, bytes.size - offset, offset)
    }
}
