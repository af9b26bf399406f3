package com.zenvaria.tv.ui.screens.settings.telegram

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.data.telegram.TelegramAuthState
import com.zenvaria.tv.data.telegram.TelegramRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** What the Telegram settings screen shows. */
data class TelegramSettingsUiState(
    val authState: TelegramAuthState = TelegramAuthState.Unavailable,
    val searchOnClickOnly: Boolean = true,
    val excludedChatIds: Set<Long> = emptySet()
)

/** State and actions of the Telegram settings screen. */
@HiltViewModel
class TelegramSettingsViewModel @Inject constructor(
    private val repository: TelegramRepository
) : ViewModel() {

    val uiState: StateFlow<TelegramSettingsUiState> = combine(
        repository.authState,
        repository.getSearchOnClickOnly(),
        repository.getExcludedChatIds()
    ) { auth, onClickOnly, excluded ->
        TelegramSettingsUiState(auth, onClickOnly, excluded)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, TelegramSettingsUiState())

    fun setSearchOnClickOnly(enabled: Boolean) {
        viewModelScope.launch { repository.setSearchOnClickOnly(enabled) }
    }

    /** Saves the chat ids typed as a comma-separated list; entries that are no number are dropped. */
    fun setExcludedChatIds(input: String) {
        val ids = input.split(",").mapNotNull { it.trim().toLongOrNull() }.toSet()
        viewModelScope.launch { repository.setExcludedChatIds(ids) }
    }
}
