package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.repository.sync.MdbListConnection
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on only connections that are connected yet need reconnecting; all others are dropped
 * silently.
 */
class ReconnectRequiredCollector(
    private val downstream: FlowCollector<MdbListConnection>
) : FlowCollector<MdbListConnection> {
    override suspend fun emit(value: MdbListConnection) {
        if (value.connected && value.reconnectRequired) downstream.emit(value)
    }
}
