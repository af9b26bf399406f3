/*
 * Runs the cloud account's e-mail and password modal. signIn and createAccount both go through
 * submit, which checks the password locally and then calls the auth repository in the view model's
 * scope. The outcome replaces the whole UI state, and uiState is the only thing the screen reads.
 */
package com.zenvaria.tv.ui.screens.login

import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.R
import com.zenvaria.tv.data.repository.AuthRepository
import com.zenvaria.tv.data.repository.AuthState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** The cloud account's e-mail and password modal: what is running and the last error. */
data class LoginUiState(
    val isLoading: Boolean = false,
    @StringRes val errorRes: Int? = null,
    val errorDetail: String? = null,
    val isSignedIn: Boolean = false
)

/** Signs in to the cloud account, or creates it, with an e-mail and password. */
@HiltViewModel
class LoginViewModel @Inject constructor(
    private val authRepository: AuthRepository
) : ViewModel() {
    private val _uiState = MutableStateFlow(LoginUiState())
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    fun signIn(email: String, password: String) = submit(email, password, createAccount = false)

    fun createAccount(email: String, password: String) = submit(email, password, createAccount = true)

    private fun submit(email: String, password: String, createAccount: Boolean) {
        // A second tap while a request runs is dropped, so at most one repository call is in
        // flight.
        if (_uiState.value.isLoading) return
        // Only the password is checked here. For example, "abc12" has 5 characters, which is under
        // 6, so the short-password message shows.
        val error = when {
            password.isBlank() -> R.string.login_error_enter_password
            password.length < MIN_PASSWORD_LENGTH -> R.string.login_error_password_short
            else -> null
        }
        if (error != null) {
            // Keeps isLoading and isSignedIn as they were, and clears any detail left over from an
            // earlier server failure.
            _uiState.value = _uiState.value.copy(errorRes = error, errorDetail = null)
            return
        }
        _uiState.value = LoginUiState(isLoading = true)
        viewModelScope.launch {
            _uiState.value = try {
                authRepository.signInWithEmail(email.trim(), password, createAccount)
                // Success is read from the repository's auth state after the call returns. A call
                // that returns without authenticating leaves isSignedIn false.
                LoginUiState(isSignedIn = authRepository.authState.value is AuthState.Authenticated)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Any other failure ends loading and shows the generic message plus the
                // exception's message, which may be null.
                LoginUiState(errorRes = R.string.cloud_signin_failed, errorDetail = e.message)
            }
        }
    }

    companion object {
        const val MIN_PASSWORD_LENGTH = 6
    }
}
