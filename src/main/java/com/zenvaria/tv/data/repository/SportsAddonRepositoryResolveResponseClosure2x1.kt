/*
 * Wraps the stream request for one add-on URL as a suspend block of a coroutine scope, the shape
 * withTimeoutOrNull expects, so resolve can bound it to ten seconds.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.StremioStreamResponse
import kotlinx.coroutines.CoroutineScope

/** Fetches addon streams for the given URL. */
internal class SportsAddonRepositoryResolveResponseClosure2x1(
    private val repository: SportsAddonRepository,
    private val url: String
) : suspend (CoroutineScope) -> StremioStreamResponse {
    override suspend fun invoke(scope: CoroutineScope): StremioStreamResponse {
        return repository.api.getAddonStreams(url)
    }
}
