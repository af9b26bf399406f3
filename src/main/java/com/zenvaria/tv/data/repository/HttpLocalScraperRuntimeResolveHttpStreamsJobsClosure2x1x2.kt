/*
 * Packages a VidLink lookup as a suspend function value. Only the id, media type, season and
 * episode are captured, because this resolver takes no fallback title or year.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.repository.HttpLocalScraperRuntime.HttpResolvedStream
import kotlinx.coroutines.CoroutineScope

/**
 * Resolver job for the VidLink source.
 */
internal class HttpLocalScraperRuntimeResolveHttpStreamsJobsClosure2x1x2(
    private val runtime: HttpLocalScraperRuntime,
    private val tmdbId: Int,
    private val mediaType: String,
    private val season: Int?,
    private val episode: Int?
) : suspend (CoroutineScope) -> List<HttpResolvedStream> {
    /**
     * Delegates directly to resolveVidLink, so any exception it raises propagates to whoever runs
     * the job.
     */
    override suspend fun invoke(scope: CoroutineScope): List<HttpResolvedStream> {
        return runtime.resolveVidLink(tmdbId, mediaType, season, episode)
    }
}
