/*
 * Collects Trakt connection updates and shows a reconnect-required error toast. A set reached
 * through the HomeViewModel class limits this to once per profile id.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.R
import com.zenvaria.tv.data.repository.TraktConnection
import kotlinx.coroutines.flow.FlowCollector

/** Notify once per profile when Trakt requires reconnecting. */
internal class HomeViewModelClosure2x2(
    private val viewModel: HomeViewModel,
) : FlowCollector<TraktConnection> {
    override suspend fun emit(value: TraktConnection) {
        // add returns false for an id already present, so repeated updates for a profile leave the
        // state untouched.
        if (HomeViewModel.traktReconnectNoticeShown.add(value.profileId)) {
            viewModel._uiState.value =
                viewModel._uiState.value.copy(
                    toastMessage = viewModel.context.getString(R.string.trakt_reconnect_required),
                    toastType = ToastType.ERROR,
                )
        }
    }
}
