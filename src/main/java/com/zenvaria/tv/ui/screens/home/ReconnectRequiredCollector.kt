package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.repository.TraktConnection
import com.zenvaria.tv.data.repository.sync.MdbListConnection
import kotlinx.coroutines.flow.FlowCollector

/** Filters connection changes to reconnect-required updates. */
class ReconnectRequiredCollector(
    private val downstream: FlowCollector<TraktConnection>,
) : FlowCollector<TraktConnection> {
    override suspend fun emit(value: TraktConnection) {
        // States not requiring reconnect are dropped silently, with nothing emitted downstream.
        if (value.reconnectRequired) {
            downstream.emit(value)
        }
    }
}

/**
 * The MDBList form: passes on only connections that are connected yet need reconnecting; all
 * others are dropped silently.
 */
fun ReconnectRequiredCollector(downstream: FlowCollector<MdbListConnection>): FlowCollector<MdbListConnection> =
    FlowCollector { value ->
        if (value.connected && value.reconnectRequired) downstream.emit(value)
    }
