/*
 * Every Extractor call passes straight through to the delegate, with two exceptions: init gives
 * the delegate a LiveTapExtractorOutput wrapped around the real output, and seek also notifies
 * both sinks.
 */
package com.zenvaria.tv.ui.screens.tv.live.aisubs

import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorInput
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.PositionHolder
import androidx.media3.extractor.SniffFailure

/**
 * Runs [delegate] unchanged over an output that copies its audio and text samples into [sinks];
 * a seek tells both sinks that the stream jumped.
 */
class LiveTapExtractor(
    private val delegate: Extractor,
    private val sinks: LiveTapSinks,
) : Extractor {

    override fun sniff(input: ExtractorInput): Boolean = delegate.sniff(input)

    override fun getSniffFailureDetails(): List<SniffFailure> = delegate.sniffFailureDetails

    /**
     * This is the only point where the sinks join the pipeline, because the delegate writes its
     * tracks only to the output it receives here.
     */
    override fun init(output: ExtractorOutput) = delegate.init(LiveTapExtractorOutput(output, sinks))

    override fun read(input: ExtractorInput, seekPosition: PositionHolder): Int = delegate.read(input, seekPosition)

    override fun seek(position: Long, timeUs: Long) {
        // The delegate repositions first, and only then do the audio and caption sinks hear of the
        // jump.
        delegate.seek(position, timeUs)
        sinks.audio.onDiscontinuity()
        sinks.captions.onDiscontinuity()
    }

    override fun release() = delegate.release()

    /**
     * Callers that ask for the real extractor get the delegate's, not this wrapper.
     */
    override fun getUnderlyingImplementation(): Extractor = delegate.underlyingImplementation
}
