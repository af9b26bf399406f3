/*
 * Wraps an MdbList connection flow so that each collect call subscribes upstream through a
 * ReconnectRequiredCollector that wraps the caller's collector.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.repository.sync.MdbListConnection
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HomeViewModelInvokeSuspendInlinedFilterClosure4x1(
    private val upstream: Flow<MdbListConnection>
) : Flow<MdbListConnection> {
    override suspend fun collect(collector: FlowCollector<MdbListConnection>) {
        upstream.collect(ReconnectRequiredCollector(collector))
    }
}
