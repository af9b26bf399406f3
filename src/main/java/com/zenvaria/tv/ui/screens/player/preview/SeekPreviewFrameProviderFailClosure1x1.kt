package com.zenvaria.tv.ui.screens.player.preview

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class SeekPreviewFrameProviderFailClosure1x1(
    private val failureCount: Int,
    private val provider: SeekPreviewFrameProvider,
    private val source: SeekPreviewFrameProvider.ActiveSource
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // After a backoff, make the source available again unless it was replaced or failed again meanwhile.
        delay(if (failureCount == 1) 5_000L else 30_000L)
        synchronized(provider.lock) {
            // Matching failureCount ensures a newer failure's own backoff governs recovery instead
            // of this one.
            if (!provider.closed && provider.active === source && source.failures == failureCount) { source.unavailable = false; provider.updateStatus(source, SeekPreviewState.IDLE) }
        }
    }
}
