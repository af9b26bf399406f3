package com.zenvaria.tv.ui.screens.tv.live.aisubs

import android.net.Uri

import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorsFactory
import androidx.media3.extractor.text.SubtitleParser

/**
 * An [ExtractorsFactory] decorator that wraps each created [Extractor] in a [LiveTapExtractor] feeding
 * the tap sinks. The experimental and subtitle-parser settings are ignored and return this factory.
 */
class LiveTapExtractorsFactory(
    private val delegate: ExtractorsFactory,
    private val sinks: LiveTapSinks,
) : ExtractorsFactory {

    /**
     * Keeps the delegate's order and count; an empty array stays empty.
     */
    private fun wrap(array: Array<Extractor>): Array<Extractor> =
        Array(array.size) { i -> LiveTapExtractor(array[i], sinks) }

    override fun createExtractors(): Array<Extractor> = wrap(delegate.createExtractors())

    override fun createExtractors(uri: Uri, responseHeaders: Map<String, List<String>>): Array<Extractor> =
        wrap(delegate.createExtractors(uri, responseHeaders))

    /**
     * Ignored on purpose, and the setting is not forwarded to the delegate, so wrapped extractors
     * keep the delegate's own configuration.
     */
    override fun experimentalSetCodecsToParseWithinGopSampleDependencies(codecType: Int): ExtractorsFactory {
        return this
    }

    override fun experimentalSetTextTrackTranscodingEnabled(enabled: Boolean): ExtractorsFactory {
        return this
    }

    /**
     * The parser factory is dropped rather than forwarded, so the delegate never receives a
     * different subtitle parser through this factory.
     */
    override fun setSubtitleParserFactory(subtitleParserFactory: SubtitleParser.Factory): ExtractorsFactory {
        return this
    }
}
