/*
 * Applies a new tracker snapshot by cancelling any source loading in progress and removing every
 * cached item and page state keyed with the "tracker_" prefix. It then empties the current tracker
 * lists, rebuilds the source menu and asks for tracker libraries again using the new flags.
 */
package com.zenvaria.tv.ui.screens.watchlist

internal class WatchlistViewModelObserveTrackerLibrariesClosure1x2(
    private val viewModel: WatchlistViewModel
) : suspend (WatchlistViewModel.TrackerConnections) -> Unit {
    override suspend fun invoke(trackerConnections: WatchlistViewModel.TrackerConnections) {
        // Either job may be null if no load has started, in which case the safe call skips it.
        viewModel.sourceLoadJob?.cancel()
        viewModel.sourceLoadMoreJob?.cancel()
        // Drop cached tracker sources so they are reloaded for the new connections.
        viewModel.sourceItemsCache.keys.removeAll { it.startsWith("tracker_") }
        viewModel.sourcePageStates.keys.removeAll { it.startsWith("tracker_") }
        viewModel.currentTrackerLists = emptyList()
        viewModel.updateAvailableSources()
        // Only three flags are forwarded here; the provider, the MDBList reconnect flag and
        // syncGeneration are not used by this call.
        viewModel.refreshTrackerLibraries(
            trakt = trackerConnections.traktConnected,
            reconnectRequired = trackerConnections.traktReconnectRequired,
            mdb = trackerConnections.mdbListConnected
        )
    }
}
