/*
 * Wraps a VidMody lookup so it can run later as a suspend function value, capturing just the id,
 * media type and optional season and episode.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.repository.HttpLocalScraperRuntime.HttpResolvedStream
import kotlinx.coroutines.CoroutineScope

/**
 * Resolver job for the VidMody source.
 */
internal class HttpLocalScraperRuntimeResolveHttpStreamsJobsClosure2x1x3(
    private val runtime: HttpLocalScraperRuntime,
    private val tmdbId: Int,
    private val mediaType: String,
    private val season: Int?,
    private val episode: Int?
) : suspend (CoroutineScope) -> List<HttpResolvedStream> {
    /**
     * Returns resolveVidMody's result unchanged; null season and episode are forwarded as null.
     */
    override suspend fun invoke(scope: CoroutineScope): List<HttpResolvedStream> {
        return runtime.resolveVidMody(tmdbId, mediaType, season, episode)
    }
}
