/*
 * Copies each emitted profile list into the view model's UI state.
 */
package com.zenvaria.tv.ui.screens.profile

import com.zenvaria.tv.data.model.Profile
import kotlinx.coroutines.flow.FlowCollector

internal class ProfileViewModelObserveProfilesClosure1x1(
    private val viewModel: ProfileViewModel,
) : FlowCollector<List<Profile>> {
    override suspend fun emit(value: List<Profile>) {
        viewModel._uiState.value = viewModel._uiState.value.copy(
            profiles = value,
            isLoading = viewModel._uiState.value.isLoading && value.isEmpty(),
        )
    }
}
