/*
 * Waits for a running search's final result while a child coroutine, launched in the given scope,
 * passes each non-empty batch of found sources to the optional callback. The relay job is
 * cancelled in the finally block, so it stops however the wait ends.
 */
package com.zenvaria.tv.data.telegram

import com.zenvaria.tv.data.model.StreamSource
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

internal class TelegramSourceResolverResolveDetailedClosure3(
    private val onFound: (suspend (List<StreamSource>) -> Unit)?,
    private val search: TelegramSourceResolver.Search
) : suspend (CoroutineScope) -> TelegramResolution {

    override suspend fun invoke(scope: CoroutineScope): TelegramResolution {
        // Relays every non-empty batch of found sources while the search runs.
        val relay = onFound?.let { callback ->
            scope.launch {
                search.found.collect { sources ->
                    if (sources.isNotEmpty()) callback(sources)
                }
            }
        }
        return try {
            try {
                search.result.await()
            } catch (e: CancellationException) {
                // Only the search itself was cancelled: return what was found so far.
                currentCoroutineContext().ensureActive()
                TelegramResolution(search.found.value, false)
            }
        } finally {
            // Collecting found does not end on its own, so without this cancel the relay would
            // keep running in the scope.
            relay?.cancel()
        }
    }
}
