/*
 * Pulls cloud data once during watchlist startup and returns the pull result from this coroutine
 * body. Ordinary exceptions are logged with the startup_cloud_pull diagnostic context and become
 * Unit, while cancellation is rethrown so the coroutine still stops.
 */
package com.zenvaria.tv.ui.screens.watchlist

import com.zenvaria.tv.util.AppLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class WatchlistViewModelLoadWatchlistInstantClosure1x3(
    private val viewModel: WatchlistViewModel
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        return try {
            viewModel.cloudSyncRepository.pullFromCloud()
        } catch (e: Exception) {
            if (e is CancellationException) {
                throw e
            }
            AppLogger.recordException(e, viewModel.watchlistDiagnosticContext("startup_cloud_pull"))
            Unit
        }
    }
}
