/*
 * Holds a NetMirror lookup as a suspend function value, with the identifiers, season, episode and
 * fallback metadata fixed when the job is constructed.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.repository.HttpLocalScraperRuntime.HttpResolvedStream
import kotlinx.coroutines.CoroutineScope

/**
 * Resolver job for the NetMirror source.
 */
internal class HttpLocalScraperRuntimeResolveHttpStreamsJobsClosure2x1x10(
    private val runtime: HttpLocalScraperRuntime,
    private val tmdbId: Int,
    private val mediaType: String,
    private val season: Int?,
    private val episode: Int?,
    private val fallbackTitle: String?,
    private val fallbackYear: Int?
) : suspend (CoroutineScope) -> List<HttpResolvedStream> {
    /**
     * Passes all six captured values straight to resolveNetMirror and returns its list as-is;
     * nothing is filtered or caught here.
     */
    override suspend fun invoke(scope: CoroutineScope): List<HttpResolvedStream> {
        return runtime.resolveNetMirror(tmdbId, mediaType, season, episode, fallbackTitle, fallbackYear)
    }
}
