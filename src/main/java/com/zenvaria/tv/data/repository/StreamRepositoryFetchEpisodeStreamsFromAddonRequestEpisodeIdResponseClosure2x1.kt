/*
 * Wraps one stream request as a suspend function of a coroutine scope, and the scope itself goes
 * unused.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.StremioStreamResponse
import kotlinx.coroutines.CoroutineScope

internal class StreamRepositoryFetchEpisodeStreamsFromAddonRequestEpisodeIdResponseClosure2x1(
    private val repository: StreamRepository,
    private val requestUrl: String
) : suspend (CoroutineScope) -> StremioStreamResponse {

    override suspend fun invoke(scope: CoroutineScope): StremioStreamResponse {
        // No try/catch here, so any exception from getAddonStreams reaches the invoker unchanged.
        return repository.streamApi.getAddonStreams(requestUrl)
    }
}
