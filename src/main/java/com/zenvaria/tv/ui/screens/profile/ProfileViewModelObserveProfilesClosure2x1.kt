/*
 * Pushes each emitted active profile into the view model's UI state, including null when none is
 * active, leaving every other field unchanged.
 */
package com.zenvaria.tv.ui.screens.profile

import com.zenvaria.tv.data.model.Profile
import kotlinx.coroutines.flow.FlowCollector

internal class ProfileViewModelObserveProfilesClosure2x1(
    private val viewModel: ProfileViewModel,
) : FlowCollector<Profile?> {
    override suspend fun emit(value: Profile?) {
        viewModel._uiState.value = viewModel._uiState.value.copy(
            activeProfile = value,
        )
    }
}
