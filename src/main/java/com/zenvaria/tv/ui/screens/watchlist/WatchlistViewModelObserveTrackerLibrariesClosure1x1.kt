/*
 * Gathers the current tracker inputs into one TrackerConnections snapshot. It copies the connected
 * and reconnectRequired flags from both the Trakt and the MDBList connection, and passes the
 * debrid provider string and sync generation through unchanged.
 */
package com.zenvaria.tv.ui.screens.watchlist

import com.zenvaria.tv.data.repository.TraktConnection
import com.zenvaria.tv.data.repository.sync.MdbListConnection

internal class WatchlistViewModelObserveTrackerLibrariesClosure1x1 :
    suspend (String, TraktConnection, MdbListConnection, Int) -> WatchlistViewModel.TrackerConnections {
    /**
     * The parameter order must match the function type, String, TraktConnection,
     * MdbListConnection, Int, because the values arrive by position.
     */
    override suspend fun invoke(
        playbackDebridProvider: String,
        traktConnection: TraktConnection,
        mdbListConnection: MdbListConnection,
        syncGeneration: Int
    ): WatchlistViewModel.TrackerConnections {
        return WatchlistViewModel.TrackerConnections(
            playbackDebridProvider = playbackDebridProvider,
            traktConnected = traktConnection.connected,
            traktReconnectRequired = traktConnection.reconnectRequired,
            mdbListConnected = mdbListConnection.connected,
            mdbListReconnectRequired = mdbListConnection.reconnectRequired,
            syncGeneration = syncGeneration
        )
    }
}
