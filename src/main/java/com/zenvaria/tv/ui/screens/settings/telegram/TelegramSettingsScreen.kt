/*
 * Draws the Telegram settings from TelegramSettingsViewModel's uiState and sends every user action
 * back to the view model, which persists it through the repository. The connection block changes
 * with the auth state, moving through phone number, login code, password and signed in. Each
 * sign-in button calls the view model's submit method for its step. The search switch and the
 * excluded-chat field show the stored values, so they change only when the repository emits the
 * new value. The excluded chats are edited as free text and saved only when the Save button is
 * pressed.
 */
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
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zenvaria.tv.R
import com.zenvaria.tv.data.telegram.TelegramAuthState

/**
 * Telegram settings: the connection (sign-in with phone number, login code and, where the account
 * has one, its password; disconnect), whether Telegram is searched only on request, and the
 * chats left out of searches.
 */
@Composable
fun TelegramSettingsScreen(
    onBack: () -> Unit,
    viewModel: TelegramSettingsViewModel = hiltViewModel()
) {
    // The state is collected only while the screen's lifecycle is at least STARTED, so the flows
    // are not collected while the screen is in the background.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Keyed on the stored set: after a save the repository emits the parsed ids and the text is
    // rewritten in normal form, so "5,abc, 7" becomes "5, 7". Any unsaved typing is also replaced
    // whenever the stored set changes.
    var excludedInput by remember(uiState.excludedChatIds) {
        mutableStateOf(uiState.excludedChatIds.joinToString(", "))
    }
    // Tracked by hand so the field and the button can show a visible focus ring and focus colour
    // when driven by the D-pad.
    var fieldFocused by remember { mutableStateOf(false) }
    var buttonFocused by remember { mutableStateOf(false) }
    // Back leaves the screen even while a sign-in step is waiting for input.
    BackHandler(onBack = onBack)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text(stringResource(R.string.telegram_connect_title), style = MaterialTheme.typography.headlineSmall)
        Text(stringResource(R.string.telegram_connect_desc), style = MaterialTheme.typography.bodyMedium)
        // The connection block owns its own input text and the disconnect dialog, so they reset
        // with the auth state and are kept apart from the excluded-chat field.
        TelegramConnection(uiState, viewModel)
        Text(stringResource(R.string.telegram_disclaimer), style = MaterialTheme.typography.bodySmall)
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.weight(1f)) {
                Text(stringResource(R.string.telegram_search_on_click_title), style = MaterialTheme.typography.titleMedium)
                Text(stringResource(R.string.telegram_search_on_click_desc), style = MaterialTheme.typography.bodySmall)
            }
            Spacer(Modifier.width(16.dp))
            // The switch is checked from the stored value, so it flips only after
            // setSearchOnClickOnly has been saved and the repository's flow emits the new value.
            Switch(checked = uiState.searchOnClickOnly, onCheckedChange = viewModel::setSearchOnClickOnly)
        }
        // The text is free-form and is parsed only on Save, where entries that are not numbers are
        // dropped.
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
        // Sends the raw text; the view model splits it on commas, and the stored result comes back
        // through uiState to reset excludedInput.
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

/** The connection's state and the sign-in step it waits for. */
@Composable
private fun TelegramConnection(uiState: TelegramSettingsUiState, viewModel: TelegramSettingsViewModel) {
    // The auth state decides which branch is drawn, and step carries the busy flag, the
    // rejected-number flag and the last error, which apply to whichever branch is shown.
    val auth = uiState.authState
    val step = uiState.step
    // Keyed on the auth state, so the text typed for one step, such as the login code, is cleared
    // before the next step, such as the password, is shown.
    var input by remember(auth) { mutableStateOf("") }
    // Not keyed on the auth state, so an open confirmation dialog stays open if the state changes
    // underneath it.
    var confirmDisconnect by remember { mutableStateOf(false) }
    when (auth) {
        TelegramAuthState.Connecting -> Text(stringResource(R.string.telegram_connecting))
        TelegramAuthState.Unavailable -> {
            Text(stringResource(R.string.telegram_tdlib_unavailable))
            // Offered only while Telegram is unavailable; it starts the client again through the
            // repository.
            Button(onClick = viewModel::retry) { Text(stringResource(R.string.telegram_try_again)) }
        }
        is TelegramAuthState.Ready -> {
            Text(stringResource(R.string.telegram_signed_in_as, auth.accountName), style = MaterialTheme.typography.bodyMedium)
            // Disconnecting only opens the confirmation dialog; the view model is called from the
            // dialog's confirm button.
            Button(onClick = { confirmDisconnect = true }) { Text(stringResource(R.string.telegram_disconnect_btn)) }
        }
        else -> {
            // Any state that is neither the phone step nor the password step gets the code title,
            // label and submit call below.
            val isPhone = auth == TelegramAuthState.WaitPhoneNumber
            val isPassword = auth == TelegramAuthState.WaitPassword
            Text(
                stringResource(if (isPhone) R.string.telegram_phone_title else if (isPassword) R.string.telegram_2fa_title else R.string.telegram_code_title),
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                text = when (auth) {
                    is TelegramAuthState.WaitCode ->
                        stringResource(R.string.telegram_code_sent, auth.phoneNumber) + "\n" + stringResource(R.string.telegram_code_desc)
                    TelegramAuthState.WaitPassword -> stringResource(R.string.telegram_2fa_desc)
                    else -> stringResource(R.string.telegram_phone_desc)
                },
                style = MaterialTheme.typography.bodySmall
            )
            OutlinedTextField(
                value = input,
                onValueChange = { input = it },
                singleLine = true,
                label = {
                    Text(stringResource(if (isPhone) R.string.telegram_phone_label else if (isPassword) R.string.telegram_password_label else R.string.telegram_code_label))
                },
                placeholder = if (isPhone) ({ Text(stringResource(R.string.telegram_phone_format)) }) else null,
                visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
                modifier = Modifier.fillMaxWidth()
            )
            // Set only when the view model refused the number before sending it. The next step
            // value replaces it, so the message goes away on the next submit.
            if (step.phoneInvalid) Text(stringResource(R.string.telegram_phone_error), color = MaterialTheme.colorScheme.error)
            Button(
                enabled = !step.busy,
                onClick = {
                    when (auth) {
                        // The branch follows the auth state, not the isPhone and isPassword flags,
                        // but both lead to the same three calls.
                        TelegramAuthState.WaitPhoneNumber -> viewModel.submitPhoneNumber(input)
                        TelegramAuthState.WaitPassword -> viewModel.submitPassword(input)
                        else -> viewModel.submitCode(input)
                    }
                }
            ) {
                // The first matching case wins: a phone step that is busy reads as sending the
                // code, any other busy step reads as connecting, and an idle code or password step
                // reads as confirm.
                Text(
                    stringResource(
                        when {
                            isPhone && step.busy -> R.string.telegram_sending_code
                            isPhone -> R.string.telegram_send_code
                            step.busy -> R.string.telegram_connecting
                            else -> R.string.confirm
                        }
                    )
                )
            }
        }
    }
    // Shown under every auth state, including Ready, so an error from a disconnect stays visible
    // after signing in again.
    step.error?.let { Text(stringResource(R.string.telegram_error_raw, it), color = MaterialTheme.colorScheme.error) }
    if (confirmDisconnect) {
        // Dismissing or cancelling only closes the dialog; Confirm closes it before asking the
        // view model to disconnect.
        AlertDialog(
            onDismissRequest = { confirmDisconnect = false },
            title = { Text(stringResource(R.string.telegram_disconnect_confirm_title)) },
            text = { Text(stringResource(R.string.telegram_disconnect_confirm_desc)) },
            confirmButton = {
                TextButton(onClick = {
                    confirmDisconnect = false
                    viewModel.disconnect()
                }) { Text(stringResource(R.string.confirm)) }
            },
            dismissButton = { TextButton(onClick = { confirmDisconnect = false }) { Text(stringResource(R.string.cancel)) } }
        )
    }
}
