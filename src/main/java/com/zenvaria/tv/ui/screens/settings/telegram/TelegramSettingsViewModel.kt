/*
 * Combines the repository's auth state and search preferences with a local sign-in step into one
 * UI state, and turns the screen's actions into repository calls on viewModelScope. Every sign-in
 * request goes through signInStep, which marks the step busy and then stores the message the
 * request returns as the error. A null message clears the error. The Telegram client is started
 * when the view model is created, and retry starts it again.
 */
package com.zenvaria.tv.ui.screens.settings.telegram

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.data.telegram.TelegramAuthState
import com.zenvaria.tv.data.telegram.TelegramRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** What the Telegram settings screen shows. */
data class TelegramSettingsUiState(
    val authState: TelegramAuthState = TelegramAuthState.Connecting,
    val searchOnClickOnly: Boolean = true,
    val excludedChatIds: Set<Long> = emptySet(),
    val step: TelegramSignInStep = TelegramSignInStep()
)

/** The sign-in request under way, a phone number refused before sending, or Telegram's last error. */
data class TelegramSignInStep(val busy: Boolean = false, val phoneInvalid: Boolean = false, val error: String? = null)

/** State and actions of the Telegram settings screen. */
@HiltViewModel
class TelegramSettingsViewModel @Inject constructor(
    private val repository: TelegramRepository
) : ViewModel() {

    /**
     * Held only here; each action replaces the whole value, so a new step clears the busy flag,
     * the rejected-number flag and the previous error together.
     */
    private val step = MutableStateFlow(TelegramSignInStep())

    /**
     * combine emits only once all four flows have emitted, so until then the screen shows the
     * default state: connecting, with search on click enabled. Eagerly starts collecting at once
     * and keeps collecting for the view model's lifetime.
     */
    val uiState: StateFlow<TelegramSettingsUiState> = combine(
        repository.authState,
        repository.getSearchOnClickOnly(),
        repository.getExcludedChatIds(),
        step
    ) { auth, onClickOnly, excluded, signInStep ->
        TelegramSettingsUiState(auth, onClickOnly, excluded, signInStep)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, TelegramSettingsUiState())

    init {
        // Starting in init means the client is already connecting when the screen first draws.
        repository.start()
    }

    /** Starts the client again after it failed to start. */
    fun retry() = repository.start()

    private fun signInStep(request: suspend () -> String?) {
        // Busy is set right away, so the button disables before the suspend call starts.
        step.value = TelegramSignInStep(busy = true)
        // The request's result replaces the whole step, so busy goes back to false and the error
        // is either set or cleared. Example: a wrong code returns a message, which is shown; a
        // correct code returns null.
        viewModelScope.launch { step.value = TelegramSignInStep(error = request()) }
    }

    /** Sends a phone number in international form ("+" and 7 to 15 digits); another is refused here. */
    fun submitPhoneNumber(phoneNumber: String) {
        // Surrounding spaces are trimmed, and the trimmed number is the one sent.
        val number = phoneNumber.trim()
        // Example: "+49 30 1234567" starts with "+", has 11 digits and only allowed characters, so
        // it is sent. "030 1234567" has no "+" and is refused. "+12345" has only 5 digits and is
        // refused.
        val wellFormed = number.startsWith("+") && number.count { it.isDigit() } in 7..15 &&
            number.all { it.isDigit() || it in "+ -()" }
        if (!wellFormed) {
            // A refused number never reaches the repository and is never busy; it only sets the
            // flag that the screen shows under the field.
            step.value = TelegramSignInStep(phoneInvalid = true)
            return
        }
        signInStep { repository.sendPhoneNumber(number) }
    }

    /**
     * The code is passed as typed, without trimming.
     */
    fun submitCode(code: String) = signInStep { repository.checkCode(code) }

    fun submitPassword(password: String) = signInStep { repository.checkPassword(password) }

    /**
     * Goes through signInStep so the screen shows busy until the repository has disconnected;
     * returning null clears any earlier error.
     */
    fun disconnect() = signInStep {
        repository.disconnect()
        null
    }

    fun setSearchOnClickOnly(enabled: Boolean) {
        // Only saved here; the screen's switch follows the repository's flow, not this argument.
        viewModelScope.launch { repository.setSearchOnClickOnly(enabled) }
    }

    /** Saves the chat ids typed as a comma-separated list; entries that are no number are dropped. */
    fun setExcludedChatIds(input: String) {
        // Example: "12, abc, -100, 12" becomes {12, -100}; the blank and non-numeric entries are
        // dropped and the duplicate collapses. An empty input saves an empty set.
        val ids = input.split(",").mapNotNull { it.trim().toLongOrNull() }.toSet()
        viewModelScope.launch { repository.setExcludedChatIds(ids) }
    }
}
