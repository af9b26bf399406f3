/*
 * Acts as a suspend block that asks the IPTV repository to warm its VOD caches and turns any
 * ordinary failure into a log entry.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.util.AppLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * Best-effort VOD cache warm-up; failures other than cancellation are only logged.
 */
internal class HomeViewModelClosure19x1(
    private val viewModel: HomeViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            viewModel.iptvRepository.warmVodCachesIfPossible()
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine stops as requested instead of being logged
            // and swallowed.
            if (e is CancellationException) throw e
            AppLogger.e("HomeVM", "warmVodCachesIfPossible failed", e)
        }
    }
}
