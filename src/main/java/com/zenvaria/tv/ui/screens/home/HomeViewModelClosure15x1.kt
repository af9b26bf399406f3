package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.repository.CloudSyncStatus
import kotlinx.coroutines.flow.FlowCollector

/**
 * Mirrors each emitted cloud sync status into the UI state.
 */
internal class HomeViewModelClosure15x1(
    private val viewModel: HomeViewModel
) : FlowCollector<CloudSyncStatus> {
    /**
     * Only cloudSyncStatus is replaced. Other UI state fields are kept from the current value.
     */
    override suspend fun emit(status: CloudSyncStatus) {
        viewModel._uiState.value = viewModel._uiState.value.copy(cloudSyncStatus = status)
    }
}
