/*
 * Wraps another ExtractorsFactory so that each extractor it creates is wrapped in a
 * SubtitleTapExtractor, but only while the enable check passes. Each wrapper shares the store, a
 * URI key, the store's current generation and the source-key callback. The enable check runs on
 * every createExtractors call, so toggling it affects only extractors created afterwards. The
 * configuration setters forward to the delegate and return this wrapper.
 */
package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import android.net.Uri
import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorsFactory
import androidx.media3.extractor.text.SubtitleParser

/**
 * Wraps an [ExtractorsFactory] so that, while [enabledProvider] returns true,
 * each extractor it yields is a [SubtitleTapExtractor].
 */
@OptIn(UnstableApi::class)
class SubtitleTextTapExtractorsFactory(
    private val delegate: ExtractorsFactory,
    private val store: EmbeddedSubtitleStore,
    private val currentSourceKey: () -> String,
    private val enabledProvider: () -> Boolean = { true },
) : ExtractorsFactory {

    /** Tap is always enabled. */
    constructor(
        delegate: ExtractorsFactory,
        store: EmbeddedSubtitleStore,
        currentSourceKey: () -> String,
    ) : this(delegate, store, currentSourceKey, { true })

    // The URI string becomes the key, and the generation is captured once, when the extractors are
    // created.
    override fun createExtractors(uri: Uri, responseHeaders: Map<String, List<String>>): Array<Extractor> {
        val wrapped = delegate.createExtractors(uri, responseHeaders)
        if (!enabledProvider()) return wrapped
        return wrap(wrapped, uri.toString(), store.currentGeneration())
    }

    // This overload has no URI, so the wrapped extractors get a null key.
    override fun createExtractors(): Array<Extractor> {
        val wrapped = delegate.createExtractors()
        if (!enabledProvider()) return wrapped
        return wrap(wrapped, uriKey = null, generation = store.currentGeneration())
    }

    private fun wrap(wrapped: Array<Extractor>, uriKey: String?, generation: Long): Array<Extractor> =
        Array(wrapped.size) {
            SubtitleTapExtractor(wrapped[it], store, uriKey, generation, currentSourceKey)
        }

    // Returning this rather than the delegate's result keeps chained setter calls on the wrapper.
    override fun experimentalSetTextTrackTranscodingEnabled(textTrackTranscodingEnabled: Boolean): ExtractorsFactory {
        delegate.experimentalSetTextTrackTranscodingEnabled(textTrackTranscodingEnabled)
        return this
    }

    override fun setSubtitleParserFactory(subtitleParserFactory: SubtitleParser.Factory): ExtractorsFactory {
        delegate.setSubtitleParserFactory(subtitleParserFactory)
        return this
    }

    override fun experimentalSetCodecsToParseWithinGopSampleDependencies(codecsToParseWithinGopSampleDependencies: Int): ExtractorsFactory {
        delegate.experimentalSetCodecsToParseWithinGopSampleDependencies(codecsToParseWithinGopSampleDependencies)
        return this
    }
}
