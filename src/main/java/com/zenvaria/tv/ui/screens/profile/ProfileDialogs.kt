/*
 * Two dialogs of the profile screen, both drawn inside DialogFrame's dimmed backdrop and card: one
 * creates a profile, the other edits an existing one. Neither holds form state. Each reads
 * ProfileUiState and reports every change through ProfileSelectionActions, and the screen decides
 * when they show and hide. The add dialog's name field is an Android EditText inside an
 * AndroidView, which pushes typed text to setNewProfileName. Back and Cancel both call the same
 * hide action.
 */
package com.zenvaria.tv.ui.screens.profile

import android.text.InputType
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.KidsAgeLevel
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.ui.theme.BackgroundElevated
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.util.LocalDeviceType

/** Form of a new profile: its name and whether it is a Kids profile, with its age level. */
@Composable
internal fun AddProfileDialog(uiState: ProfileUiState, actions: ProfileSelectionActions) {
    val useMobileLayout = LocalDeviceType.current.isTouchDevice
    // Height of the on-screen keyboard in pixels. It is zero while the keyboard is hidden and
    // changes as it opens and closes.
    val imeBottom = WindowInsets.ime.getBottom(LocalDensity.current)
    val nameBringIntoView = remember { BringIntoViewRequester() }
    // Restarts whenever the layout kind or the keyboard height changes. It runs the closure with
    // both values and the name field's requester in the effect's scope, and each new start cancels
    // the previous run.
    LaunchedEffect(useMobileLayout, imeBottom) {
        ProfileDialogsProfileDialogContentClosure5x1x1(useMobileLayout, imeBottom, nameBringIntoView).invoke(this)
    }
    DialogFrame(onDismiss = actions.hideAddDialog) {
        Text(stringResource(R.string.add_profile), style = MaterialTheme.typography.headlineSmall, color = TextPrimary)
        Spacer(Modifier.height(16.dp))
        // An EditText takes the TV's and phone's own keyboards as they are.
        AndroidView(
            factory = { context ->
                EditText(context).apply {
                    hint = context.getString(R.string.profile_name_hint)
                    // Capitalises the first letter of each word on keyboards that honour the flag.
                    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
                    // Together with isSingleLine, this makes the keyboard show a Done key instead
                    // of inserting a new line.
                    imeOptions = EditorInfo.IME_ACTION_DONE
                    isSingleLine = true
                    setTextColor(android.graphics.Color.WHITE)
                    setHintTextColor(android.graphics.Color.GRAY)
                    // The factory runs only once, when the view is created. The field starts with
                    // the stored name and afterwards keeps its own text; later state changes are
                    // not written back into it.
                    setText(uiState.newProfileName)
                    // Every edit is passed on to setNewProfileName, which is how
                    // uiState.newProfileName, and with it the Save button, follows the field.
                    addTextChangedListener(
                        ProfileDialogsProfileDialogContentLambdaInlinedDoAfterTextChangedClosure17x1x0x1x1x1x0x0x0x1(actions.setNewProfileName)
                    )
                }
            },
            modifier = Modifier.fillMaxWidth().bringIntoViewRequester(nameBringIntoView)
        )
        Spacer(Modifier.height(16.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.profile_kids), color = TextPrimary, modifier = Modifier.weight(1f))
            Switch(checked = uiState.isKidsProfile, onCheckedChange = actions.setKidsProfile)
        }
        // The hint and the age choice appear only while the Kids switch is on.
        if (uiState.isKidsProfile) {
            Text(stringResource(R.string.profile_kids_hint), color = TextSecondary, style = MaterialTheme.typography.bodySmall)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One button per KidsAgeLevel entry. The when is an expression, so it must name
                // every entry, and a new level will not compile until it gets a label here.
                KidsAgeLevel.entries.forEach { level ->
                    val label = when (level) {
                        KidsAgeLevel.LITTLE -> R.string.profile_kids_little
                        KidsAgeLevel.OLDER -> R.string.profile_kids_older
                        KidsAgeLevel.TEENS -> R.string.profile_kids_teens
                    }
                    TextButton(onClick = { actions.setKidsAgeLevel(level) }) {
                        // The selected level is marked only by bright text; the other levels are
                        // dimmed.
                        Text(
                            stringResource(label),
                            color = if (uiState.kidsAgeLevel == level) TextPrimary else TextSecondary
                        )
                    }
                }
            }
        }
        Spacer(Modifier.height(20.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            TextButton(onClick = actions.hideAddDialog) { Text(stringResource(R.string.cancel)) }
            // Save stays disabled while the name is empty or only whitespace.
            TextButton(onClick = actions.createProfile, enabled = uiState.newProfileName.isNotBlank()) {
                Text(stringResource(R.string.save))
            }
        }
    }
}

/** Choices for an existing profile in manage mode: lock it with a PIN or unlock it, or delete it. */
@Composable
internal fun EditProfileDialog(profile: Profile, actions: ProfileSelectionActions) {
    DialogFrame(onDismiss = actions.hideEditDialog) {
        Text(stringResource(R.string.profile_edit_title), style = MaterialTheme.typography.headlineSmall, color = TextPrimary)
        Spacer(Modifier.height(8.dp))
        Text(profile.name, color = TextSecondary)
        Spacer(Modifier.height(20.dp))
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // A locked profile offers PIN removal and an unlocked one offers PIN setup; the two
            // never show together.
            if (profile.isLocked) {
                TextButton(onClick = actions.removeProfilePin) { Text(stringResource(R.string.profile_remove_pin)) }
            } else {
                // Opens PIN setup. The screen then shows the PIN dialog in place of this one while
                // editingProfile stays set.
                TextButton(onClick = actions.showPinSetupDialog) { Text(stringResource(R.string.profile_set_pin)) }
            }
            TextButton(onClick = { actions.deleteProfile(profile) }) { Text(stringResource(R.string.delete)) }
            TextButton(onClick = actions.hideEditDialog) { Text(stringResource(R.string.cancel)) }
        }
    }
}

@Composable
private fun DialogFrame(onDismiss: () -> Unit, content: @Composable () -> Unit) {
    // Back runs the dismiss action, so it closes the dialog rather than the screen beneath.
    BackHandler(onBack = onDismiss)
    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.7f)),
        contentAlignment = Alignment.Center
    ) {
        // The card is at most 520 dp wide and is centred over the dimmed backdrop that fills the
        // screen.
        Column(
            modifier = Modifier
                .widthIn(max = 520.dp)
                .background(BackgroundElevated, RoundedCornerShape(16.dp))
                .padding(28.dp)
        ) {
            content()
        }
    }
}
