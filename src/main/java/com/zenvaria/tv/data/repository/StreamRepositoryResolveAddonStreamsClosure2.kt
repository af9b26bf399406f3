/*
 * Resolves one addon's streams as a suspend function value that takes a CoroutineScope. Movies go
 * to the repository's movie fetch, and every other media type goes to its episode fetch with the
 * captured IDs and metadata. The whole call is bounded by timeoutMs. A timeout or an ordinary
 * exception both produce an empty list, so one failing or slow addon contributes nothing rather
 * than failing the caller.
 */
package com.zenvaria.tv.data.repository

import android.util.Log
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.StreamSource
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull

internal class StreamRepositoryResolveAddonStreamsClosure2(
    private val timeoutMs: Long,
    private val mediaType: MediaType,
    private val repository: StreamRepository,
    private val addon: Addon,
    private val imdbId: String,
    private val title: String,
    private val year: Int?,
    private val nativeType: String?,
    private val season: Int?,
    private val episode: Int?,
    private val tmdbId: Int?,
    private val tvdbId: Int?,
    private val genreIds: List<Int>?,
    private val originalLanguage: String?,
    private val animeQueryOverride: String?,
    private val airDate: String?
) : suspend (CoroutineScope) -> List<StreamSource> {

    /**
     * withTimeoutOrNull returns null when timeoutMs expires, and the trailing elvis turns that
     * null into an empty list.
     */
    override suspend fun invoke(scope: CoroutineScope): List<StreamSource> = withTimeoutOrNull(timeoutMs) {
        try {
            if (mediaType == MediaType.MOVIE) {
                repository.fetchMovieStreamsFromAddon(addon, imdbId, title, year, nativeType)
            } else {
                // Missing season/episode numbers fall back to the first one
                val s = season ?: 1
                // For example, season null and episode 3 requests S1E3.
                val e = episode ?: 1
                repository.fetchEpisodeStreamsFromAddon(
                    addon = addon,
                    imdbId = imdbId,
                    season = s,
                    episode = e,
                    tmdbId = tmdbId,
                    tvdbId = tvdbId,
                    genreIds = genreIds,
                    originalLanguage = originalLanguage,
                    title = title,
                    animeQueryOverride = animeQueryOverride,
                    airDate = airDate,
                    nativeType = nativeType
                )
            }
        } catch (e: Exception) {
            // The exception is rethrown so coroutine cancellation, including the timeout's own
            // cancellation, is not logged and swallowed; withTimeoutOrNull can then return null.
            if (e is CancellationException) throw e
            Log.e(repository.TAG, "[StreamFetch] resolveAddonStreams failed addon=${addon.id}", e)
            // Any other failure is logged with the addon id and yields no streams for this addon.
            emptyList<StreamSource>()
        }
    } ?: emptyList()
}
