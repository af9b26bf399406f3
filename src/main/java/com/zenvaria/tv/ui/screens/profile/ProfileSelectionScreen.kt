/*
 * Profile picker. ProfileSelectionScreen collects ProfileViewModel's state and wraps its methods
 * once into ProfileSelectionActions, and ProfileSelectionContent draws from state and actions
 * alone. A card click records the chosen profile locally and asks the view model to select it,
 * which may first bring up the PIN dialog. onProfileSelected is called only when the state reports
 * that the selection can finish. Overlays stack in draw order over the profile row: the loading
 * spinner, then the add, edit and PIN dialogs, then a toast that hides itself after a delay.
 */
package com.zenvaria.tv.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.ui.components.ProfileAvatarVisual
import com.zenvaria.tv.ui.screens.home.ToastType
import com.zenvaria.tv.ui.theme.BackgroundElevated
import com.zenvaria.tv.ui.theme.ErrorRed
import com.zenvaria.tv.ui.theme.SuccessGreen
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.ui.theme.appBackgroundDark
import com.zenvaria.tv.util.LocalDeviceType
import kotlinx.coroutines.delay

/**
 * "Who is watching": picks, adds, locks and deletes profiles. [onProfileSelected] runs once the
 * picked profile is active (after its PIN, when it is locked).
 */
@Composable
fun ProfileSelectionScreen(
    viewModel: ProfileViewModel = hiltViewModel(),
    onProfileSelected: (Profile) -> Unit
) {
    // Collection pauses while the lifecycle is below STARTED and resumes with the latest state.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Keyed on viewModel, so the actions object and its method references keep one identity across
    // recompositions. They are rebuilt only for another view model.
    val actions = remember(viewModel) {
        ProfileSelectionActions(
            createProfile = viewModel::createProfile,
            deleteProfile = viewModel::deleteProfile,
            dismissToast = viewModel::dismissToast,
            hideAddDialog = viewModel::hideAddDialog,
            hideEditDialog = viewModel::hideEditDialog,
            hidePinDialog = viewModel::hidePinDialog,
            removeProfilePin = viewModel::removeProfilePin,
            selectProfile = viewModel::selectProfile,
            selectProfileWithLockCheck = viewModel::selectProfileWithLockCheck,
            setKidsAgeLevel = viewModel::setKidsAgeLevel,
            setKidsProfile = viewModel::setKidsProfile,
            setNewProfileName = viewModel::setNewProfileName,
            setupProfilePin = viewModel::setupProfilePin,
            showAddDialog = viewModel::showAddDialog,
            showEditDialog = viewModel::showEditDialog,
            showPinSetupDialog = viewModel::showPinSetupDialog,
            toggleManageMode = viewModel::toggleManageMode,
            updateProfile = viewModel::updateProfile,
            verifyPinAndSelectProfile = viewModel::verifyPinAndSelectProfile
        )
    }
    // Content takes plain state and actions, so it can be shown with any ProfileUiState and
    // ProfileSelectionActions.
    ProfileSelectionContent(uiState = uiState, actions = actions, onProfileSelected = onProfileSelected)
}

/**
 * Holds no state of its own apart from the picked profile id and the transition flag, which are in
 * use only while a selection is in progress.
 */
@Composable
fun ProfileSelectionContent(
    uiState: ProfileUiState,
    actions: ProfileSelectionActions,
    onProfileSelected: (Profile) -> Unit
) {
    // The profile picked on this screen; the screen is left once it is active.
    val targetProfileId = remember { mutableStateOf<String?>(null) }
    // True from a card click until the selection finishes or the PIN dialog is dismissed; it feeds
    // the spinner.
    val isTransitioning = remember { mutableStateOf(false) }

    // Re-runs for every new state and every change of the target. If canFinishSelection holds but
    // no active profile is set yet, the target stays and a later state finishes it. Otherwise the
    // target and flag are reset before onProfileSelected runs.
    LaunchedEffect(uiState, targetProfileId.value) {
        if (uiState.canFinishSelection(targetProfileId.value)) {
            val profile = uiState.activeProfile ?: return@LaunchedEffect
            targetProfileId.value = null
            isTransitioning.value = false
            onProfileSelected(profile)
        }
    }
    // produceState restarts its producer whenever isSwitchingProfile or isTransitioning changes.
    // No spinner shows until the producer first sets a value.
    val showSpinner by produceState(
        initialValue = false,
        uiState.isSwitchingProfile,
        isTransitioning.value,
        producer = ProfileSelectionScreenProfileSelectionContentShowSpinnerClosure9x3x2x1(uiState, isTransitioning)
    )

    // In manage mode a click only opens the edit dialog and starts no selection.
    val onCardClick: (Profile) -> Unit = { profile ->
        if (uiState.isManageMode) {
            actions.showEditDialog(profile)
        } else {
            // Target and flag are set before the view model call, so the effect above already
            // knows the target when the resulting state arrives.
            targetProfileId.value = profile.id
            isTransitioning.value = true
            actions.selectProfileWithLockCheck(profile)
        }
    }

    val isTouchDevice = LocalDeviceType.current.isTouchDevice
    Box(modifier = Modifier.fillMaxSize().background(appBackgroundDark())) {
        Column(
            modifier = Modifier.fillMaxSize().padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Text(
                text = stringResource(if (uiState.isManageMode) R.string.manage_profiles else R.string.whos_watching),
                style = MaterialTheme.typography.headlineLarge,
                color = TextPrimary,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(32.dp))
            // While loading, the row and the manage button are not drawn at all.
            if (uiState.isLoading) {
                CircularProgressIndicator(color = TextPrimary)
            } else {
                // With a D-pad, focus starts on the first profile, so Enter picks it. The row lays
                // its cards out after this effect starts, so the request waits for the next frame.
                val firstCardFocus = remember { FocusRequester() }
                // Null when there are no profiles; then no focus request is made and the row holds
                // only the add card.
                val firstProfileId = uiState.profiles.firstOrNull()?.id
                if (!isTouchDevice && firstProfileId != null) {
                    // Keyed on the id, so focus moves again when a different profile becomes
                    // first, for example after the first one is deleted.
                    LaunchedEffect(firstProfileId) {
                        withFrameNanos {}
                        // requestFocus throws when the requester is not attached to a node;
                        // runCatching drops that case instead of crashing.
                        runCatching { firstCardFocus.requestFocus() }
                    }
                }
                LazyRow(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                    // Keys by profile id, so each card keeps its focus and interaction state when
                    // profiles are added or removed.
                    items(uiState.profiles, key = { it.id }) { profile ->
                        ProfileCard(
                            profile = profile,
                            manageMode = uiState.isManageMode,
                            onClick = { onCardClick(profile) },
                            modifier = if (profile.id == firstProfileId) Modifier.focusRequester(firstCardFocus) else Modifier
                        )
                    }
                    // The add card is always last. Its key shares the key space with the profile
                    // ids, and LazyRow requires every key to be different.
                    item(key = "add_profile") {
                        AddProfileCard(onClick = actions.showAddDialog)
                    }
                }
                Spacer(Modifier.height(28.dp))
                // Switches between picking and managing; both the title and this button's label
                // follow isManageMode.
                TextButton(onClick = actions.toggleManageMode) {
                    Text(
                        stringResource(if (uiState.isManageMode) R.string.done else R.string.manage_profiles),
                        color = TextSecondary
                    )
                }
            }
        }

        // Drawn after the main column, so it lies over the row, and the dialogs below draw over it
        // in turn.
        if (showSpinner) {
            Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(color = TextPrimary)
                    Spacer(Modifier.height(12.dp))
                    Text(stringResource(R.string.loading_profile), color = TextPrimary)
                }
            }
        }

        if (uiState.showAddDialog) {
            AddProfileDialog(uiState = uiState, actions = actions)
        }
        val editing = uiState.editingProfile
        // The edit dialog and PIN setup share editingProfile; showPinSetupDialog picks which one
        // shows, never both.
        if (editing != null && !uiState.showPinSetupDialog) {
            EditProfileDialog(profile = editing, actions = actions)
        }
        if (editing != null && uiState.showPinSetupDialog) {
            // setupProfilePin receives the PIN only after both entries have matched inside
            // PinEntryDialog.
            PinEntryDialog(
                title = stringResource(R.string.profile_set_pin),
                subtitle = editing.name,
                isSetup = true,
                onPinEntered = actions.setupProfilePin,
                onDismiss = actions.hideEditDialog
            )
        }
        val pinProfile = uiState.pinProfile
        // pinError goes to PinEntryDialog, which shows it and empties the input. Dismissing also
        // clears the local target and flag, so the abandoned pick is no longer tracked and the
        // spinner flag drops.
        if (uiState.showPinDialog && pinProfile != null) {
            PinEntryDialog(
                title = stringResource(R.string.profile_enter_pin),
                subtitle = pinProfile.name,
                errorMessage = uiState.pinError,
                onPinEntered = actions.verifyPinAndSelectProfile,
                onDismiss = {
                    targetProfileId.value = null
                    isTransitioning.value = false
                    actions.hidePinDialog()
                }
            )
        }

        // Keyed on the text: a new message restarts the 2.5-second timer, while a state change
        // that keeps the same text does not.
        uiState.toastMessage?.let { message ->
            LaunchedEffect(message) {
                delay(2_500)
                actions.dismissToast()
            }
            Text(
                text = message,
                color = Color.Black,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 40.dp)
                    .background(
                        when (uiState.toastType) {
                            // The when must cover every ToastType, so a new type needs a colour
                            // here.
                            ToastType.ERROR -> ErrorRed
                            ToastType.SUCCESS -> SuccessGreen
                            ToastType.INFO -> TextPrimary
                        },
                        RoundedCornerShape(8.dp)
                    )
                    .padding(horizontal = 16.dp, vertical = 8.dp)
            )
        }
    }
}

/** A profile's tile: its initial on its colour, its name below, a lock or Kids mark. */
@Composable
private fun ProfileCard(profile: Profile, manageMode: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // One interaction source serves both the Surface's clicks and focus and the focused flag, so
    // the border and the name brighten together.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.width(140.dp)) {
        // The caller's modifier starts the Surface's chain, so the first card's focusRequester
        // attaches to this clickable surface.
        Surface(
            onClick = onClick,
            interactionSource = interaction,
            shape = RoundedCornerShape(12.dp),
            color = avatarColor(profile),
            modifier = modifier
                .size(120.dp)
                .semantics { contentDescription = profile.name }
                .border(3.dp, if (focused) TextPrimary else Color.Transparent, RoundedCornerShape(12.dp))
        ) {
            Box(contentAlignment = Alignment.Center) {
                // The name's first letter, upper-cased, or nothing for an empty name, is handed to
                // ProfileAvatarVisual as its content.
                ProfileAvatarVisual(profile, Modifier.fillMaxSize()) {
                    Text(
                        text = profile.name.take(1).uppercase(),
                        style = MaterialTheme.typography.displayMedium,
                        color = TextPrimary
                    )
                }
                // In manage mode the edit mark replaces the lock mark.
                if (manageMode) {
                    Text("✎", color = TextPrimary, modifier = Modifier.align(Alignment.TopEnd).padding(8.dp))
                } else if (profile.isLocked) {
                    Text("🔒", modifier = Modifier.align(Alignment.BottomEnd).padding(8.dp))
                }
            }
        }
        Spacer(Modifier.height(10.dp))
        // Kept to one line; a long name ends with an ellipsis within the 140 dp column.
        Text(
            text = profile.name,
            color = if (focused) TextPrimary else TextSecondary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        if (profile.isKids) {
            Text(stringResource(R.string.profile_kids_badge), color = TextSecondary, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/**
 * Uses the same tile size and focus border as ProfileCard, so the row lines up and D-pad focus
 * looks the same on every tile.
 */
@Composable
private fun AddProfileCard(onClick: () -> Unit) {
    // Read once and used both as the spoken description and as the visible label.
    val label = stringResource(R.string.add_profile)
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.width(140.dp)) {
        Surface(
            onClick = onClick,
            interactionSource = interaction,
            shape = RoundedCornerShape(12.dp),
            color = BackgroundElevated,
            modifier = Modifier
                .size(120.dp)
                .semantics { contentDescription = label }
                .border(3.dp, if (focused) TextPrimary else Color.Transparent, RoundedCornerShape(12.dp))
        ) {
            Box(contentAlignment = Alignment.Center) {
                Text("+", style = MaterialTheme.typography.displayMedium, color = TextPrimary)
            }
        }
        Spacer(Modifier.height(10.dp))
        Text(label, color = if (focused) TextPrimary else TextSecondary)
    }
}

/** The stored avatar colour (ARGB), or the elevated background while none is set. */
private fun avatarColor(profile: Profile): Color =
    if (profile.avatarColor == 0L) BackgroundElevated else Color(profile.avatarColor.toInt())
