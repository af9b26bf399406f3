package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorInput
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.PositionHolder
import androidx.media3.extractor.SniffFailure

/**
 * Wraps the demuxer [Extractor] and hands it a [SubtitleTapExtractorOutput],
 * so the per-track [SubtitleTapTrackOutput] receives the text samples while
 * everything else is forwarded to [delegate].
 */
@OptIn(UnstableApi::class)
internal class SubtitleTapExtractor(
    private val delegate: Extractor,
    private val store: EmbeddedSubtitleStore,
    private val uriKey: String?,
    private val generation: Long,
    private val currentSourceKey: () -> String?,
) : Extractor by delegate {

    /**
     * The wrapper is built once per init, so the source key is fixed for this extractor's
     * lifetime.
     */
    override fun init(output: ExtractorOutput) {
        delegate.init(
            SubtitleTapExtractorOutput(
                delegate = output,
                store = store,
                // Without a known URI key, read the current source key now;
                // a failing read gives null.
                sourceKey = uriKey ?: runCatching(currentSourceKey).getOrNull(),
                extractorGeneration = generation,
            ),
        )
    }
}
