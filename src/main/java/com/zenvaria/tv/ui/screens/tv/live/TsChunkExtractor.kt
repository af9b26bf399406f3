package com.zenvaria.tv.ui.screens.tv.live

import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.hls.HlsMediaChunkExtractor
import androidx.media3.extractor.ExtractorInput
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.PositionHolder

import androidx.media3.extractor.ts.TsExtractor

/**
 * Adapter exposing [TsExtractor] as a Media3 [HlsMediaChunkExtractor].
 *
 * The same TS extractor instance is reused across segments.
 */
@OptIn(UnstableApi::class)
internal class TsChunkExtractor(
    private val extractor: TsExtractor,
) : HlsMediaChunkExtractor {

    /**
     * One holder is shared by every read, because this adapter never handles the seek requests an
     * extractor could place in it.
     */
    private val positionHolder = PositionHolder()

    override fun init(extractorOutput: ExtractorOutput) = extractor.init(extractorOutput)

    /**
     * Any result other than continue, such as end of input, tells the HLS chunk that this segment
     * is finished.
     */
    override fun read(extractorInput: ExtractorInput): Boolean =
        extractor.read(extractorInput, positionHolder) ==
            androidx.media3.extractor.Extractor.RESULT_CONTINUE

    // Rewinds the (reusable) TS extractor after a truncated segment.
    override fun onTruncatedSegmentParsed() = extractor.seek(0L, 0L)

    /**
     * Reuse goes together with the rewind after truncated segments and the refusal to recreate
     * below.
     */
    override fun isReusable(): Boolean = true

    // Not the packed-audio (raw ADTS) path — this is a TS extractor.
    override fun isPackedAudioExtractor(): Boolean = false

    // Reuse a single instance; never asked to recreate per segment.
    override fun recreate(): HlsMediaChunkExtractor =
        error("A reusable TS extractor is never recreated")
}
