/*
 * Picks the active stream and up to two streams after it, drops entries with the same addon,
 * source and base URL, and asks the stream repository to prewarm them in that order, deep-warming
 * the first.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.StreamSource
import kotlinx.coroutines.CoroutineScope

/**
 * Prewarms the active stream and the two streams following it.
 */
internal class PlayerViewModelPrewarmStreamsAroundClosure(
    private val streams: List<StreamSource>,
    private val stream: StreamSource,
    private val viewModel: PlayerViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A stream that is not in the list gives -1, which is coerced to 0, so warming starts at
        // the first stream.
        val activeIndex = streams.indexOf(stream).coerceAtLeast(0)
        // getOrNull drops indices past the end, so active index 4 of 5 streams leaves one
        // candidate.
        val candidateIndices = listOf(activeIndex, activeIndex + 1, activeIndex + 2)
        // URLs are compared without any "|" headers or "#" fragment suffix
        val candidates = candidateIndices
            .mapNotNull { streams.getOrNull(it) }
            .distinctBy { "${it.addonId}:${it.source}:${it.url?.substringBefore('|')?.substringBefore('#')}" }
        try {
            viewModel.streamRepository.prewarmStreamsForPlayback(
                orderedStreams = candidates,
                maxCandidates = candidates.size,
                deepWarmFirst = true
            )
        } catch (e: Throwable) {
        }
    }
}
