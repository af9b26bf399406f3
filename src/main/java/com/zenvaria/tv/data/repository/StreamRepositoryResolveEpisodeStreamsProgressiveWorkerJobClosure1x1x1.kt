/*
 * Wraps one addon's episode stream lookup as a suspending function of a coroutine scope, so a
 * caller can launch it like any other worker job, with every identifier and metadata value
 * captured at construction and passed unchanged to fetchEpisodeStreamsFromAddon.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.StreamSource
import kotlinx.coroutines.CoroutineScope

internal class StreamRepositoryResolveEpisodeStreamsProgressiveWorkerJobClosure1x1x1(
    private val repository: StreamRepository,
    private val addon: Addon,
    private val imdbId: String,
    private val season: Int,
    private val episode: Int,
    private val tmdbId: Int?,
    private val tvdbId: Int?,
    private val genreIds: List<Int>,
    private val originalLanguage: String,
    private val title: String,
    private val animeQueryOverride: String?,
    private val airDate: String?,
    private val nativeType: String
) : suspend (CoroutineScope) -> List<StreamSource> {

    /**
     * The scope argument is ignored, and the result is just the list the repository returns for
     * this single addon.
     */
    override suspend fun invoke(scope: CoroutineScope): List<StreamSource> = repository.fetchEpisodeStreamsFromAddon(
        addon,
        imdbId,
        season,
        episode,
        tmdbId,
        tvdbId,
        genreIds,
        originalLanguage,
        title,
        animeQueryOverride,
        airDate,
        nativeType
    )
}
