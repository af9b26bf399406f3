/*
 * Fetches one addon's streams for a movie, shaped as a coroutine body that receives a scope.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.StreamSource
import kotlinx.coroutines.CoroutineScope

internal class StreamRepositoryResolveMovieStreamsProgressiveWorkerJobAddonStreamsClosure1x1x1(
    private val repository: StreamRepository,
    private val addon: Addon,
    private val imdbId: String,
    private val nativeType: String
) : suspend (CoroutineScope) -> List<StreamSource> {

    override suspend fun invoke(scope: CoroutineScope): List<StreamSource> {
        // The scope is unused; the addon, id and native type go straight to the repository fetch.
        return repository.fetchMovieStreamsFromAddon(addon, imdbId, nativeType = nativeType)
    }
}
