/*
 * Turns an RgShows lookup into a suspend function value, capturing the identifiers together with
 * the optional fallback title and year for later execution.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.repository.HttpLocalScraperRuntime.HttpResolvedStream
import kotlinx.coroutines.CoroutineScope

/**
 * Resolver job for the RgShows source.
 */
internal class HttpLocalScraperRuntimeResolveHttpStreamsJobsClosure2x1x5(
    private val runtime: HttpLocalScraperRuntime,
    private val tmdbId: Int,
    private val mediaType: String,
    private val season: Int?,
    private val episode: Int?,
    private val fallbackTitle: String?,
    private val fallbackYear: Int?
) : suspend (CoroutineScope) -> List<HttpResolvedStream> {
    /**
     * Calls resolveRgShows with all captured values in constructor order and returns its list;
     * exceptions are not handled here.
     */
    override suspend fun invoke(scope: CoroutineScope): List<HttpResolvedStream> {
        return runtime.resolveRgShows(tmdbId, mediaType, season, episode, fallbackTitle, fallbackYear)
    }
}
