/*
 * Mirrors each auth-state emission into the view model's UI state, setting isAuthenticated from
 * whether the state is Authenticated.
 */
package com.zenvaria.tv.ui.screens.profile

import com.zenvaria.tv.data.repository.AuthState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class ProfileViewModelObserveAuthStateClosure1x1(
    private val viewModel: ProfileViewModel,
) : FlowCollector<AuthState> {
    override suspend fun emit(value: AuthState) {
        val isAuthenticated = value is AuthState.Authenticated
        // Clearing cloudRestoreFailed on sign-out stops a stale restore error from outliving the
        // session; update retries its lambda until the swap succeeds.
        viewModel._uiState.update { state ->
            state.copy(
                isAuthenticated = isAuthenticated,
                cloudRestoreFailed = state.cloudRestoreFailed && isAuthenticated
            )
        }
    }
}
