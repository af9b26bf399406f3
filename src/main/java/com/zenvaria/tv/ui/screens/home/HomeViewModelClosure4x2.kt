/*
 * Shows the reconnect-required error toast for an emitted MdbList connection, at most once per
 * profile. add on the shared mdbListReconnectNoticeShown returns false for a profile that was
 * already noted.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.R
import com.zenvaria.tv.data.repository.sync.MdbListConnection
import kotlinx.coroutines.flow.FlowCollector

internal class HomeViewModelClosure4x2(
    private val viewModel: HomeViewModel
) : FlowCollector<MdbListConnection> {
    override suspend fun emit(value: MdbListConnection) {
        if (!HomeViewModel.mdbListReconnectNoticeShown.add(value.profileId)) return
        viewModel._uiState.value = viewModel._uiState.value.copy(
            toastMessage = viewModel.context.getString(R.string.mdblist_reconnect_required),
            toastType = ToastType.ERROR
        )
    }
}
