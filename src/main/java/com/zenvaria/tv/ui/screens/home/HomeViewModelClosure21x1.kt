/*
 * Collects sync status updates and asks for a Continue Watching refresh, passing true, only on
 * COMPLETED; every other status is ignored.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.repository.SyncStatus
import kotlinx.coroutines.flow.FlowCollector

/** Refreshes Continue Watching once a sync has completed. */
internal class HomeViewModelClosure21x1(
    private val viewModel: HomeViewModel,
) : FlowCollector<SyncStatus> {
    override suspend fun emit(value: SyncStatus) {
        if (value == SyncStatus.COMPLETED) {
            viewModel.refreshContinueWatchingOnly(true)
        }
    }
}
