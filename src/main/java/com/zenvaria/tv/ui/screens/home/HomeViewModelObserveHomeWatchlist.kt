/*
 * Observes the home watchlist for one profile id when the enabled flag is set. It collects
 * repository watchlist items while also reacting to refresh signals. Each signal, plus one at
 * start, reads local items, then fetches the remote watchlist at most once a minute under a
 * 12-second timeout. It syncs non-empty results only while the profile is still current.
 */
package com.zenvaria.tv.ui.screens.home

import android.os.SystemClock
import com.zenvaria.tv.util.AppLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

internal class HomeViewModelObserveHomeWatchlistClosure1x3(
    private val viewModel: HomeViewModel,
) : suspend (Pair<String, Boolean>) -> Unit {
    override suspend fun invoke(state: Pair<String, Boolean>) {
        val profileId = state.first
        val enabled = state.second
        if (!enabled) return
        coroutineScope {
            // Launched as a sibling so item collection runs while the refresh loop suspends.
            launch {
                viewModel.watchlistRepository.getWatchlistItems()
                    .collect(HomeViewModelObserveHomeWatchlistClosure1x3x1x1x1(viewModel, profileId))
            }
            // Elapsed-realtime timestamp of the last remote watchlist fetch
            var lastRemoteRefresh = 0L
            // onStart emits once so a refresh runs before any signal arrives.
            viewModel.homeWatchlistRefreshes
                .onStart { emit(Unit) }
                .collect {
                    try {
                        viewModel.watchlistRepository.getLocalWatchlistItems()
                        // A profile switch skips the remote fetch.
                        if (viewModel.profileManager.getProfileIdSync() != profileId) return@collect
                        val now = SystemClock.elapsedRealtime()
                        // Throttle remote refreshes to at most once per minute
                        if (lastRemoteRefresh != 0L && now - lastRemoteRefresh < 60000L) return@collect
                        // Set before fetching, so a failure at t=100000 still blocks retries until
                        // t>=160000.
                        lastRemoteRefresh = now
                        withTimeout(12000L) {
                            val result = viewModel.remoteSyncManager.getWatchlist()
                            // The profile is rechecked after the network call because it may have
                            // changed meanwhile.
                            if (viewModel.homeWatchlistProfileId == profileId &&
                                viewModel.profileManager.getProfileIdSync() == profileId &&
                                result != null &&
                                result.connected
                            ) {
                                // A null or empty remote list leaves local items untouched.
                                if (!result.items.isNullOrEmpty()) {
                                    viewModel.watchlistRepository.syncFromTraktOrder(result.items, profileId)
                                }
                            }
                        }
                    } catch (e: TimeoutCancellationException) {
                        AppLogger.e("HomeVM", "Home watchlist refresh failed", e)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        // Other failures are logged and the loop waits for the next signal.
                        AppLogger.e("HomeVM", "Home watchlist refresh failed", e)
                    }
                }
        }
    }
}
