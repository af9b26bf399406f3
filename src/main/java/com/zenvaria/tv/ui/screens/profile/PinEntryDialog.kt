/*
 * Full-screen PIN prompt whose state lives in remembered values: the first entry, the confirmation
 * entry, the setup phase and the shown error. Digits arrive by two paths that write the same
 * values. Remote key events go first to digitKeys and then to the Enter handler, while the
 * on-screen pad goes through typeDigit. submit then either passes the PIN to onPinEntered, moves
 * setup into its confirmation phase, or resets setup on a mismatch. A caller's errorMessage is
 * copied into the local error and empties the input.
 */
package com.zenvaria.tv.ui.screens.profile

import android.view.KeyEvent as AndroidKeyEvent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zenvaria.tv.R
import com.zenvaria.tv.ui.theme.BackgroundElevated
import com.zenvaria.tv.ui.theme.ErrorRed
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.util.LocalDeviceType

/** Shortest PIN that can be submitted; the key handler caps a PIN at five digits. */
private const val MIN_PIN_LENGTH = 4

/**
 * PIN prompt over the screen. It takes digits from the remote's number keys or its own pad.
 * With [isSetup] the PIN is asked twice and [onPinEntered] gets it only when both match;
 * otherwise each submitted PIN goes to [onPinEntered], and [errorMessage] from the caller (a wrong
 * PIN) is shown and clears the input.
 */
@Composable
fun PinEntryDialog(
    title: String,
    onPinEntered: (String) -> Unit,
    onDismiss: () -> Unit,
    isSetup: Boolean = false,
    subtitle: String? = null,
    errorMessage: String? = null
) {
    val isTouchDevice = LocalDeviceType.current.isTouchDevice
    val pinInput = remember { mutableStateOf("") }
    val confirmPin = remember { mutableStateOf("") }
    // This is false during the first entry. In setup mode it turns true once a PIN of at least
    // MIN_PIN_LENGTH digits is submitted, and from then on the heading, the dots and typing all
    // use confirmPin.
    val isConfirmingSetup = remember { mutableStateOf(false) }
    // An empty string means no error. The text is drawn only when it is not blank, and any pad key
    // clears it.
    val error = remember { mutableStateOf("") }
    val focusRequester = remember { FocusRequester() }
    // Read during composition, because stringResource cannot be called from inside the submit
    // lambda.
    val mismatch = stringResource(R.string.profile_pin_mismatch)

    // Runs on first composition and again each time the caller passes a different errorMessage.
    // Null or blank leaves the local error and the input untouched.
    LaunchedEffect(errorMessage) {
        if (!errorMessage.isNullOrBlank()) {
            error.value = errorMessage
            pinInput.value = ""
        }
    }
    // Focus must reach the Box for its onKeyEvent to see the remote's keys. runCatching keeps a
    // failed request from throwing out of the effect.
    LaunchedEffect(Unit) { runCatching { focusRequester.requestFocus() } }
    BackHandler(onBack = onDismiss)

    // Example in setup mode: entering 1234 and submitting moves to confirmation; entering 1243
    // then clears both entries, returns to the first phase and shows the mismatch text. Outside
    // setup, a PIN shorter than four digits is ignored without feedback.
    val submit: () -> Unit = submit@{
        if (!isSetup) {
            if (pinInput.value.length >= MIN_PIN_LENGTH) onPinEntered(pinInput.value)
            return@submit
        }
        if (!isConfirmingSetup.value) {
            if (pinInput.value.length >= MIN_PIN_LENGTH) isConfirmingSetup.value = true
            return@submit
        }
        if (confirmPin.value == pinInput.value) {
            onPinEntered(pinInput.value)
        } else {
            // A mismatch starts the setup again from the first entry.
            error.value = mismatch
            pinInput.value = ""
            confirmPin.value = ""
            isConfirmingSetup.value = false
        }
    }
    // Receives the same state holders as typeDigit, including error, and is offered every key
    // event before the Enter handler. When it returns true, the event is consumed and Enter
    // handling is skipped.
    val digitKeys = PinEntryDialogPinEntryDialogClosure3x1x1(
        isTouchDevice = isTouchDevice,
        isSetup = isSetup,
        isConfirmingSetup = isConfirmingSetup,
        confirmPin = confirmPin,
        pinInput = pinInput,
        errorMessage = error
    )
    // Writes to the entry of the current phase. The backspace key drops the last digit and leaves
    // an empty entry empty. Any other key appends, and take(5) cuts the result, so "12345" plus
    // "6" stays "12345".
    val typeDigit: (String) -> Unit = { key ->
        val target = if (isSetup && isConfirmingSetup.value) confirmPin else pinInput
        target.value = if (key == "⌫") target.value.dropLast(1) else (target.value + key).take(5)
        error.value = ""
    }

    // focusRequester comes before focusable, so the requester attaches to this Box's focus target.
    // Key events from a focused pad button also reach this onKeyEvent on their way up.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.7f))
            .focusRequester(focusRequester)
            .onKeyEvent { event -> digitKeys(event) || handleDialogKey(event, submit) }
            .focusable(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .widthIn(max = 520.dp)
                .background(BackgroundElevated, RoundedCornerShape(16.dp))
                .padding(28.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            val heading = if (isSetup && isConfirmingSetup.value) stringResource(R.string.profile_confirm_pin) else title
            Text(heading, style = MaterialTheme.typography.headlineSmall, color = TextPrimary)
            subtitle?.let {
                Spacer(Modifier.height(6.dp))
                Text(it, style = MaterialTheme.typography.bodyMedium, color = TextSecondary)
            }
            Spacer(Modifier.height(20.dp))
            // Counts the digits of the entry being typed, so the dots empty out when confirmation
            // starts.
            PinDots(if (isSetup && isConfirmingSetup.value) confirmPin.value.length else pinInput.value.length)
            if (error.value.isNotBlank()) {
                Spacer(Modifier.height(12.dp))
                Text(error.value, color = ErrorRed, style = MaterialTheme.typography.bodyMedium)
            }
            Spacer(Modifier.height(20.dp))
            listOf(listOf("1", "2", "3", "4", "5"), listOf("6", "7", "8", "9", "0", "⌫")).forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    row.forEach { key ->
                        TextButton(onClick = { typeDigit(key) }) { Text(key, color = TextPrimary) }
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) }
                // Runs the same submit as the Enter key.
                TextButton(onClick = submit) { Text(stringResource(R.string.confirm)) }
            }
        }
    }
}

/** Enter submits; any other key is left to the focused item. */
private fun handleDialogKey(event: KeyEvent, submit: () -> Unit): Boolean {
    // Only key-up submits, so one press submits once. Key-down events and every key other than
    // Enter return false and keep their default handling, such as D-pad moves between pad buttons.
    if (event.type != KeyEventType.KeyUp) return false
    return when (event.nativeKeyEvent.keyCode) {
        AndroidKeyEvent.KEYCODE_ENTER, AndroidKeyEvent.KEYCODE_NUMPAD_ENTER -> {
            submit()
            true
        }
        else -> false
    }
}

/**
 * Draws five dots, matching the five-digit cap in typeDigit; the first filled ones are drawn
 * bright.
 */
@Composable
private fun PinDots(filled: Int) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        repeat(5) { index ->
            Box(
                modifier = Modifier
                    .size(16.dp)
                    .background(if (index < filled) TextPrimary else TextSecondary.copy(alpha = 0.3f), CircleShape)
            )
        }
    }
}
