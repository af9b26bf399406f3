/*
 * Prewarms the selected stream and up to two streams after it, in list order, with the neighbours
 * deduplicated by addon, source and URL. The URL is cut at the first '|' and then at '#'. Errors
 * from prewarming are swallowed.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.StreamSource
import kotlinx.coroutines.CoroutineScope

internal class DetailsViewModelPrewarmStreamsAroundClosure(
    private val streams: List<StreamSource>,
    private val stream: StreamSource,
    private val model: DetailsViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The selected stream and the two after it, without duplicate endpoints
        val start = streams.indexOf(stream).takeIf { it >= 0 } ?: 0
        val neighbors = listOf(start, start + 1, start + 2)
            .mapNotNull { streams.getOrNull(it) }
            .distinctBy { "${it.addonId}:${it.source}:${it.url?.substringBefore('|')?.substringBefore('#')}" }
        try {
            model.streamRepository.prewarmStreamsForPlayback(
                orderedStreams = neighbors,
                maxCandidates = neighbors.size,
                deepWarmFirst = true
            )
        } catch (_: Throwable) {
        }
    }
}
