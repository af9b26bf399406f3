/*
 * Resolves a stream through the repository and, if that succeeds, caches the result under the key
 * built from the original stream, stamped with the current time. A null result is neither cached
 * nor changed and comes back as null.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.StreamSource
import kotlinx.coroutines.CoroutineScope

internal class StreamRepositoryResolveStreamForPlaybackClosure2x3(
    private val repository: StreamRepository,
    private val stream: StreamSource,
) : suspend (CoroutineScope) -> StreamSource? {

    override suspend fun invoke(scope: CoroutineScope): StreamSource? {
        val resolved = repository.resolveStreamInternal(stream) ?: return null
        repository.resolvedStreamCache.put(
            repository.resolvedStreamCacheKey(stream),
            StreamRepository.CachedResolvedStream(resolved, System.currentTimeMillis()),
        )
        return resolved
    }
}
