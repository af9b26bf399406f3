/*
 * Collects an e-mail and password in a dialog, hands them to the login view model to sign in or
 * create an account, and calls onSignedIn once the view model's state reports a signed-in account.
 * On a TV the focused slot is a single index: 0 and 1 are the fields, 2 to 4 the button row and 5
 * the privacy button. The panel's key handler receives that index, and an effect moves real focus
 * to the field at that index or to the panel itself. Touch devices get no outlines and use the
 * controls directly.
 */
package com.zenvaria.tv.ui.components

import android.view.KeyEvent as NativeKeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.zenvaria.tv.R
import com.zenvaria.tv.ui.screens.login.LoginViewModel
import com.zenvaria.tv.ui.theme.BackgroundElevated
import com.zenvaria.tv.ui.theme.ErrorRed
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.util.LocalDeviceType

/**
 * True for a Select or Enter press that the remote repeats while the key is held, so that a
 * modal opened by that press is not confirmed by its repeats.
 */
internal fun isRepeatedModalSelect(event: KeyEvent): Boolean {
    // A first press has repeatCount 0 and gives false. Only the second and later events of a held
    // key with one of the three select key codes give true.
    val native = event.nativeKeyEvent
    return native.repeatCount > 0 && native.keyCode in setOf(
        NativeKeyEvent.KEYCODE_DPAD_CENTER,
        NativeKeyEvent.KEYCODE_ENTER,
        NativeKeyEvent.KEYCODE_NUMPAD_ENTER
    )
}

/**
 * The cloud account's e-mail and password modal. On a TV the D-pad moves between the two fields,
 * the buttons (cancel, sign in, create account) and the privacy notice; a touch screen uses them
 * directly. [onSignedIn] runs once the account is signed in.
 */
@Composable
fun CloudEmailPasswordModal(
    onDismiss: () -> Unit,
    onSignedIn: () -> Unit = onDismiss,
    onOpenPrivacy: (() -> Unit)? = null,
    viewModel: LoginViewModel = hiltViewModel()
) {
    // uiState supplies isSignedIn, isLoading, errorRes and errorDetail, and the text and focus
    // states below are remembered for this composition only.
    val uiState by viewModel.uiState.collectAsState()
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val showPrivacy = remember { mutableStateOf(false) }
    val focusedIndex = remember { mutableIntStateOf(0) }
    val touchDevice = LocalDeviceType.current.isTouchDevice
    // Without an onOpenPrivacy callback, the privacy button toggles the notice shown inline below
    // the buttons.
    val effectiveOpenPrivacy = onOpenPrivacy ?: { showPrivacy.value = !showPrivacy.value }
    // Both actions read the field states when they run, so they send the text as it stands at that
    // moment.
    val onSignIn = { viewModel.signIn(email.value, password.value) }
    val onCreateAccount = { viewModel.createAccount(email.value, password.value) }
    // There is one requester per text field: index 0 is the e-mail and 1 the password, matching
    // focusedIndex 0 and 1.
    val fieldFocus = remember { List(2) { FocusRequester() } }
    val panelFocus = remember { FocusRequester() }
    // The effect is keyed on the flag, so onSignedIn runs each time it turns true; by default that
    // simply dismisses the dialog.
    LaunchedEffect(uiState.isSignedIn) { if (uiState.isSignedIn) onSignedIn() }
    Dialog(onDismissRequest = onDismiss) {
        LaunchedEffect(focusedIndex.intValue) {
            // For indices 2 to 5 getOrNull gives null and the panel takes focus, so key events
            // keep reaching its preview handler while a button is only outlined. runCatching keeps
            // a request made before the target is attached from failing the effect.
            runCatching { (fieldFocus.getOrNull(focusedIndex.intValue) ?: panelFocus).requestFocus() }
        }
        Column(
            modifier = Modifier
                .background(BackgroundElevated, RoundedCornerShape(16.dp))
                .focusRequester(panelFocus)
                .focusable()
                .onPreviewKeyEvent(
                    CloudAuthModalsCloudEmailPasswordModalClosure4x1x1x1(
                        touchDevice, onDismiss, onSignIn, onCreateAccount, effectiveOpenPrivacy, focusedIndex
                    )
                )
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(stringResource(R.string.cloud_account), color = TextPrimary, style = MaterialTheme.typography.titleLarge)
            OutlinedTextField(
                value = email.value,
                onValueChange = { email.value = it },
                label = { Text(stringResource(R.string.login_email)) },
                singleLine = true,
                modifier = Modifier.focusRequester(fieldFocus[0])
            )
            OutlinedTextField(
                value = password.value,
                onValueChange = { password.value = it },
                label = { Text(stringResource(R.string.login_password)) },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                modifier = Modifier.focusRequester(fieldFocus[1])
            )
            // With errorDetail null, listOfNotNull drops it and only the message shows; with both,
            // they read as "message: detail".
            uiState.errorRes?.let { error ->
                Text(listOfNotNull(stringResource(error), uiState.errorDetail).joinToString(": "), color = ErrorRed)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Indices 2, 3 and 4 outline these buttons from left to right, and on a touch
                // device none is ever outlined.
                ModalButton(stringResource(R.string.cancel), !touchDevice && focusedIndex.intValue == 2, onDismiss)
                ModalButton(stringResource(R.string.login_sign_in_continue), !touchDevice && focusedIndex.intValue == 3, onSignIn)
                ModalButton(stringResource(R.string.login_create_account), !touchDevice && focusedIndex.intValue == 4, onCreateAccount)
            }
            ModalButton(stringResource(R.string.login_read_privacy_policy), !touchDevice && focusedIndex.intValue == 5, effectiveOpenPrivacy)
            if (showPrivacy.value) Text(stringResource(R.string.login_privacy_notice), color = TextSecondary)
            // An ellipsis shows while the view model reports a request in progress.
            if (uiState.isLoading) Text("…", color = TextSecondary)
        }
    }
}

/** A modal's text button, outlined while the D-pad is on it. */
@Composable
private fun ModalButton(label: String, focused: Boolean, onClick: () -> Unit) {
    // The outline is the only sign of D-pad focus on these buttons; unfocused ones get a plain
    // Modifier.
    TextButton(
        onClick = onClick,
        modifier = if (focused) Modifier.border(2.dp, TextPrimary, RoundedCornerShape(8.dp)) else Modifier
    ) { Text(label) }
}
