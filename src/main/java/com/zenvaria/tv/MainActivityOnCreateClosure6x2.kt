/*
 * Loads startup data in two stages from the same repository. It runs a cache-only warmup right
 * away, then prefetches fresh startup data after a one-minute delay.
 */
package com.zenvaria.tv

import com.zenvaria.tv.util.AppLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class MainActivityOnCreateClosure6x2(
    private val activity: MainActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val repository = activity.iptvRepository.get()
        try {
            repository.warmupFromCacheOnly()
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine stops. Other failures are only logged, so
            // a warmup error still lets the prefetch run.
            if (e is CancellationException) throw e
            AppLogger.recordException(e)
        }
        // Wait a minute after startup before fetching fresh data.
        delay(60_000)
        try {
            repository.prefetchFreshStartupData()
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            AppLogger.recordException(e)
        }
    }
}
