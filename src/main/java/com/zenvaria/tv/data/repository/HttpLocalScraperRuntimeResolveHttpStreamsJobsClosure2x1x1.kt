/*
 * Captures a title's identifiers and fallback metadata so that a VidEasy lookup can be passed
 * around as a suspend function value and run later.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.repository.HttpLocalScraperRuntime.HttpResolvedStream
import kotlinx.coroutines.CoroutineScope

/**
 * Resolver job for the VidEasy source.
 */
internal class HttpLocalScraperRuntimeResolveHttpStreamsJobsClosure2x1x1(
    private val runtime: HttpLocalScraperRuntime,
    private val tmdbId: Int,
    private val mediaType: String,
    private val season: Int?,
    private val episode: Int?,
    private val fallbackTitle: String?,
    private val fallbackYear: Int?
) : suspend (CoroutineScope) -> List<HttpResolvedStream> {
    /**
     * Forwards every captured value unchanged, including the fallback title and year, and returns
     * the list that resolveVidEasy produces; the scope argument is not passed on.
     */
    override suspend fun invoke(scope: CoroutineScope): List<HttpResolvedStream> {
        return runtime.resolveVidEasy(tmdbId, mediaType, season, episode, fallbackTitle, fallbackYear)
    }
}
