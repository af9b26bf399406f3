/*
 * Supplies HLS chunk extractors. createExtractor builds a configured TsExtractor and sniffs the
 * chunk with it: on a match it wraps that same instance in TsChunkExtractor, otherwise it
 * delegates to a DefaultHlsExtractorFactory built with the same flags. The subtitle setters store
 * their values locally and also forward them to the fallback, so both paths use one configuration.
 * They must be called before createExtractor for the TS path to pick them up. The GOP codec
 * setting reaches only the fallback.
 */
package com.zenvaria.tv.ui.screens.tv.live

import android.net.Uri
import android.text.TextUtils
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.TimestampAdjuster
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.hls.DefaultHlsExtractorFactory
import androidx.media3.exoplayer.hls.HlsExtractorFactory
import androidx.media3.exoplayer.hls.HlsMediaChunkExtractor
import androidx.media3.extractor.ExtractorInput
import androidx.media3.extractor.text.DefaultSubtitleParserFactory
import androidx.media3.extractor.text.SubtitleParser
import androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory
import androidx.media3.extractor.ts.TsExtractor
import java.io.EOFException
import java.util.Collections

/**
 * HLS extractor factory that sniffs each chunk with the app's own [TsExtractor]
 * and falls back to `DefaultHlsExtractorFactory` when the chunk is not MPEG-TS.
 */
internal class IptvHlsExtractorFactory(
    private val payloadReaderFactoryFlags: Int,
    private val exposeCea608WhenMissingDeclarations: Boolean,
) : HlsExtractorFactory {
    private val fallback = DefaultHlsExtractorFactory(
        payloadReaderFactoryFlags,
        exposeCea608WhenMissingDeclarations,
    )
    /**
     * Defaults used until the setters below are called; createTsExtractor reads them on every
     * chunk.
     */
    private var parseSubtitlesDuringExtraction = false
    private var subtitleParserFactory: SubtitleParser.Factory = DefaultSubtitleParserFactory()

    override fun setSubtitleParserFactory(
        subtitleParserFactory: SubtitleParser.Factory,
    ): HlsExtractorFactory {
        this.subtitleParserFactory = subtitleParserFactory
        fallback.setSubtitleParserFactory(subtitleParserFactory)
        return this
    }

    /**
     * The output text format is decided by the fallback alone, whichever path extracts the chunk.
     */
    override fun getOutputTextFormat(sourceFormat: Format): Format =
        fallback.getOutputTextFormat(sourceFormat)

    override fun experimentalParseSubtitlesDuringExtraction(
        parseSubtitlesDuringExtraction: Boolean,
    ): HlsExtractorFactory {
        this.parseSubtitlesDuringExtraction = parseSubtitlesDuringExtraction
        fallback.experimentalParseSubtitlesDuringExtraction(parseSubtitlesDuringExtraction)
        return this
    }

    override fun experimentalSetCodecsToParseWithinGopSampleDependencies(
        codecsToParseWithinGopSampleDependencies: Int,
    ): HlsExtractorFactory {
        // Only forwarded, so TS chunks matched by createExtractor ignore this setting.
        fallback.experimentalSetCodecsToParseWithinGopSampleDependencies(
            codecsToParseWithinGopSampleDependencies,
        )
        return this
    }

    @Suppress("CyclomaticComplexMethod")
    private fun createTsExtractor(
        format: Format,
        muxedCaptionFormats: List<Format>?,
        timestampAdjuster: TimestampAdjuster,
    ): TsExtractor {
        // Splice info streams are always ignored, on top of the flags given to the constructor.
        var payloadReaderFactoryFlags = this.payloadReaderFactoryFlags or DefaultTsPayloadReaderFactory.FLAG_IGNORE_SPLICE_INFO_STREAM
        val captionFormats: List<Format>
        // A non-null list, even an empty one, overrides the caption descriptors in the stream and
        // takes priority over the CEA-608 default.
        if (muxedCaptionFormats != null) {
            payloadReaderFactoryFlags = payloadReaderFactoryFlags or DefaultTsPayloadReaderFactory.FLAG_OVERRIDE_CAPTION_DESCRIPTORS
            captionFormats = muxedCaptionFormats
        } else if (exposeCea608WhenMissingDeclarations) {
            // With no declarations, a single CEA-608 format is exposed when the constructor option
            // is set.
            captionFormats = Collections.singletonList(
                Format.Builder().setSampleMimeType(MimeTypes.APPLICATION_CEA608).build(),
            )
        } else {
            captionFormats = emptyList()
        }

        val codecs = format.codecs
        // Empty or null codecs leave both streams enabled. For example, "avc1.64001f" has no AAC
        // codec, so the AAC stream is ignored while H.264 is kept.
        if (!TextUtils.isEmpty(codecs)) {
            if (!MimeTypes.containsCodecsCorrespondingToMimeType(codecs, MimeTypes.AUDIO_AAC)) {
                payloadReaderFactoryFlags = payloadReaderFactoryFlags or DefaultTsPayloadReaderFactory.FLAG_IGNORE_AAC_STREAM
            }
            if (!MimeTypes.containsCodecsCorrespondingToMimeType(codecs, MimeTypes.VIDEO_H264)) {
                payloadReaderFactoryFlags = payloadReaderFactoryFlags or DefaultTsPayloadReaderFactory.FLAG_IGNORE_H264_STREAM
            }
        }

        val subtitleParserFactory: SubtitleParser.Factory
        val subtitleParsingFlag: Int
        // The stored parser factory is used only when parsing during extraction is enabled;
        // otherwise the UNSUPPORTED factory is passed.
        if (parseSubtitlesDuringExtraction) {
            subtitleParserFactory = this.subtitleParserFactory
            subtitleParsingFlag = 0
        } else {
            subtitleParserFactory = SubtitleParser.Factory.UNSUPPORTED
            subtitleParsingFlag = 1
        }

        return TsExtractor(
            2,
            subtitleParsingFlag,
            subtitleParserFactory,
            timestampAdjuster,
            DefaultTsPayloadReaderFactory(payloadReaderFactoryFlags, captionFormats),
            112800,
        )
    }

    override fun createExtractor(
        uri: Uri,
        format: Format,
        muxedCaptionFormats: List<Format>?,
        timestampAdjuster: TimestampAdjuster,
        responseHeaders: Map<String, List<String>>,
        sniffingExtractorInput: ExtractorInput,
        playerId: PlayerId,
    ): HlsMediaChunkExtractor {
        val normalChunksFactory = createTsExtractor(
            format,
            muxedCaptionFormats,
            timestampAdjuster,
        )
        // A chunk too short to sniff raises EOFException, which counts as not MPEG-TS.
        val matches = try {
            normalChunksFactory.sniff(sniffingExtractorInput)
        } catch (_: EOFException) {
            false
        } finally {
            // Runs on every outcome, so the input is read from its start again by the TS extractor
            // or by the fallback's own sniffing.
            sniffingExtractorInput.resetPeekPosition()
        }
        // The extractor that did the sniffing is reused rather than rebuilt.
        if (matches) return TsChunkExtractor(normalChunksFactory)
        return fallback.createExtractor(
            uri,
            format,
            muxedCaptionFormats,
            timestampAdjuster,
            responseHeaders,
            sniffingExtractorInput,
            playerId,
        )
    }
}
