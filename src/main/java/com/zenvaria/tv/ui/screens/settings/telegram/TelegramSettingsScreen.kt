package com.zenvaria.tv.ui.screens.settings.telegram

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zenvaria.tv.R
import com.zenvaria.tv.data.telegram.TelegramAuthState

/**
 * Telegram settings: the connection state, whether Telegram is searched only on request, and the
 * chats left out of searches.
 */
@Composable
fun TelegramSettingsScreen(
    onBack: () -> Unit,
    viewModel: TelegramSettingsViewModel = hiltViewModel()
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    var excludedInput by remember(uiState.excludedChatIds) {
        mutableStateOf(uiState.excludedChatIds.joinToString(", "))
    }
    var fieldFocused by remember { mutableStateOf(false) }
    var buttonFocused by remember { mutableStateOf(false) }
    BackHandler(onBack = onBack)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text(stringResource(R.string.telegram_connect_title), style = MaterialTheme.typography.headlineSmall)
        Text(
            text = when (val auth = uiState.authState) {
                TelegramAuthState.Unavailable -> stringResource(R.string.telegram_tdlib_unavailable)
                is TelegramAuthState.Ready -> stringResource(R.string.telegram_signed_in_as, auth.accountName)
            },
            style = MaterialTheme.typography.bodyMedium
        )
        Text(stringResource(R.string.telegram_disclaimer), style = MaterialTheme.typography.bodySmall)
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.weight(1f)) {
                Text(stringResource(R.string.telegram_search_on_click_title), style = MaterialTheme.typography.titleMedium)
                Text(stringResource(R.string.telegram_search_on_click_desc), style = MaterialTheme.typography.bodySmall)
            }
            Spacer(Modifier.width(16.dp))
            Switch(checked = uiState.searchOnClickOnly, onCheckedChange = viewModel::setSearchOnClickOnly)
        }
        OutlinedTextField(
            value = excludedInput,
            onValueChange = { excludedInput = it },
            singleLine = true,
            modifier = Modifier
                .fillMaxWidth()
                .onFocusChanged { fieldFocused = it.isFocused }
                .border(
                    width = if (fieldFocused) 2.dp else 0.dp,
                    color = if (fieldFocused) MaterialTheme.colorScheme.primary else Color.Transparent,
                    shape = RoundedCornerShape(4.dp)
                )
        )
        Button(
            onClick = { viewModel.setExcludedChatIds(excludedInput) },
            modifier = Modifier.onFocusChanged { buttonFocused = it.isFocused }
        ) {
            Text(
                text = stringResource(R.string.save),
                color = if (buttonFocused) MaterialTheme.colorScheme.onPrimary else Color.Unspecified
            )
        }
    }
}
