/*
 * Binds a VidSrc lookup to a fixed id, media type, season and episode, exposing it as a suspend
 * function value that takes a CoroutineScope.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.repository.HttpLocalScraperRuntime.HttpResolvedStream
import kotlinx.coroutines.CoroutineScope

/**
 * Resolver job for the VidSrc source.
 */
internal class HttpLocalScraperRuntimeResolveHttpStreamsJobsClosure2x1x4(
    private val runtime: HttpLocalScraperRuntime,
    private val tmdbId: Int,
    private val mediaType: String,
    private val season: Int?,
    private val episode: Int?
) : suspend (CoroutineScope) -> List<HttpResolvedStream> {
    /**
     * Hands the captured values to resolveVidSrc and returns its list directly, without using the
     * supplied scope.
     */
    override suspend fun invoke(scope: CoroutineScope): List<HttpResolvedStream> {
        return runtime.resolveVidSrc(tmdbId, mediaType, season, episode)
    }
}
