/*
 * Builds playable stream sources for one title. It starts one IO-dispatched async job for each
 * scraper group that the manifest enables and the runtime supports, then awaits them all. The
 * results are flattened and kept only when the URL is http or https with no magnet or btih marker.
 * They are then deduplicated by URL, cut to 50 and converted with the runtime's toStreamSource for
 * the given addon. The class is a suspend function of a CoroutineScope, so the caller's scope owns
 * the jobs, and a failing job makes awaitAll throw.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.StreamSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import java.util.Locale

/**
 * Runs the enabled HTTP scrapers in parallel, flattens results, applies basic filters, dedupes and keeps at most 50.
 */
internal class HttpLocalScraperRuntimeResolveHttpStreamsClosure2(
    private val manifest: HttpLocalScraperRuntime.HttpScraperManifest,
    private val runtime: HttpLocalScraperRuntime,
    private val mediaType: String,
    private val tmdbId: Int,
    private val season: Int?,
    private val episode: Int?,
    private val fallbackTitle: String?,
    private val fallbackYear: Int?,
    private val addon: Addon
) : suspend (CoroutineScope) -> List<StreamSource> {

    override suspend fun invoke(scope: CoroutineScope): List<StreamSource> {
        // Ids are lowercased with Locale.US, so matching is case-insensitive and does not depend
        // on the device locale, and the set collapses duplicates. If no scraper is supported, the
        // set is empty, no job starts and an empty list is returned.
        val enabled = manifest.scrapers
            .filter { runtime.isSupportedHttpLocalScraper(it) }
            .map { it.id.lowercase(Locale.US) }
            .toSet()

        val jobs = mutableListOf<Deferred<List<HttpLocalScraperRuntime.HttpResolvedStream>>>()

        // "multivid" enables this job and three others, while "videasy" enables only this one.
        if ("multivid" in enabled || "videasy" in enabled) {
            jobs += scope.async(
                Dispatchers.IO,
                block = HttpLocalScraperRuntimeResolveHttpStreamsJobsClosure2x1x1(
                    runtime, tmdbId, mediaType, season, episode, fallbackTitle, fallbackYear
                )
            )
        }
        if ("multivid" in enabled || "vidlink" in enabled) {
            jobs += scope.async(
                Dispatchers.IO,
                block = HttpLocalScraperRuntimeResolveHttpStreamsJobsClosure2x1x2(
                    runtime, tmdbId, mediaType, season, episode
                )
            )
        }
        if ("multivid" in enabled) {
            jobs += scope.async(
                Dispatchers.IO,
                block = HttpLocalScraperRuntimeResolveHttpStreamsJobsClosure2x1x3(
                    runtime, tmdbId, mediaType, season, episode
                )
            )
        }
        // Any mix of these three ids launches this job only once, because the checks are combined
        // into one condition.
        if ("multivid" in enabled || "vidsrc" in enabled || "vixsrc" in enabled) {
            jobs += scope.async(
                Dispatchers.IO,
                block = HttpLocalScraperRuntimeResolveHttpStreamsJobsClosure2x1x4(
                    runtime, tmdbId, mediaType, season, episode
                )
            )
        }
        if ("rgshows" in enabled) {
            jobs += scope.async(
                Dispatchers.IO,
                block = HttpLocalScraperRuntimeResolveHttpStreamsJobsClosure2x1x5(
                    runtime, tmdbId, mediaType, season, episode, fallbackTitle, fallbackYear
                )
            )
        }
        // Media type gates these ids: "playimdb" with mediaType "tv" starts nothing, and so does
        // "playimdb_series" with "movie".
        if (
            ("playimdb" in enabled && mediaType == "movie") ||
            ("playimdb_series" in enabled && mediaType == "tv")
        ) {
            jobs += scope.async(Dispatchers.IO) {
                runtime.resolvePlayImdb(tmdbId, mediaType, season, episode, fallbackTitle, fallbackYear)
            }
        }
        if ("dooflix" in enabled) {
            jobs += scope.async(Dispatchers.IO) {
                runtime.resolveDooFlix(tmdbId, mediaType, season, episode)
            }
        }
        if ("fmovies" in enabled) {
            jobs += scope.async(Dispatchers.IO) {
                runtime.resolveFMovies(tmdbId, mediaType, season, episode, fallbackTitle, fallbackYear)
            }
        }
        if ("brazucaplay" in enabled) {
            jobs += scope.async(Dispatchers.IO) {
                runtime.resolveBrazucaPlay(tmdbId, mediaType, season, episode, fallbackTitle, fallbackYear)
            }
        }
        if ("netmirror" in enabled) {
            jobs += scope.async(
                Dispatchers.IO,
                block = HttpLocalScraperRuntimeResolveHttpStreamsJobsClosure2x1x10(
                    runtime, tmdbId, mediaType, season, episode, fallbackTitle, fallbackYear
                )
            )
        }

        // Every job is launched before this point, so they run concurrently. awaitAll returns
        // results in launch order, and that order decides which duplicate URL survives and which
        // entries fall inside the cap of 50.
        val results = jobs.awaitAll().flatten()
        // Filtering comes before distinctBy, which keeps the first occurrence of each URL.
        // take(50) then limits distinct URLs, so toStreamSource runs at most 50 times.
        return results
            .filter {
                it.url.startsWith("http://", ignoreCase = true) ||
                    it.url.startsWith("https://", ignoreCase = true)
            }
            .filter {
                // A URL that passed the http check is still dropped if "btih:" appears anywhere in
                // it, in any letter case.
                !it.url.startsWith("magnet:", ignoreCase = true) &&
                    !it.url.contains("btih:", ignoreCase = true)
            }
            .distinctBy { it.url }
            .take(50)
            .map { resolved -> runtime.toStreamSource(resolved, addon) }
    }
}
