/*
 * Wraps a suspend source loader so that its result is stored in the repository's source cache
 * under one key.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.StreamSource
import kotlinx.coroutines.CoroutineScope

internal class HomeServerRepositoryResolveSourcesCachedRequestClosure1x2(
    private val loader: suspend () -> List<StreamSource>,
    private val repository: HomeServerRepository,
    private val key: String
) : suspend (CoroutineScope) -> List<StreamSource> {
    override suspend fun invoke(scope: CoroutineScope): List<StreamSource> {
        val result = loader()
        // This runs only if loader returns, so a failing load caches nothing.
        repository.putCachedSources(key, result)
        return result
    }
}
