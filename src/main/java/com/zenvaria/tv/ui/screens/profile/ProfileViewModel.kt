/*
 * Keeps the profile screen's state in one StateFlow, and every action changes it by copying. The
 * profile list and the active profile come in from the repository's flows, while dialogs, form
 * fields, the PIN prompt and the toast are local to the state. Picking a profile either goes
 * straight to selectProfile or first passes through the PIN prompt. selectProfile marks a switch
 * in progress, runs its steps in order, stores the id and name with the profile manager, then
 * clears the flag. Creating, editing, locking and deleting write to the repository first, then
 * adjust the state and end with a toast.
 */
package com.zenvaria.tv.ui.screens.profile

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.KidsAgeLevel
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.data.repository.AuthRepository
import com.zenvaria.tv.data.repository.CloudSyncRepository
import com.zenvaria.tv.data.repository.IptvRepository
import com.zenvaria.tv.data.repository.ProfileAvatarImageManager
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.data.repository.ProfileRepository
import com.zenvaria.tv.data.repository.TraktRepository
import com.zenvaria.tv.data.repository.WatchHistoryRepository
import com.zenvaria.tv.data.repository.WatchlistRepository
import com.zenvaria.tv.ui.screens.home.ToastType
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives "who is watching": lists the profiles, creates, locks and deletes them, and makes the
 * picked one active, asking for its PIN first when it is locked.
 */
@HiltViewModel
class ProfileViewModel @Inject constructor(
    internal val profileRepository: ProfileRepository,
    private val profileManager: ProfileManager,
    @ApplicationContext internal val context: Context,
    private val authRepository: AuthRepository,
    internal val cloudSyncRepository: CloudSyncRepository,
    internal val iptvRepository: IptvRepository,
    internal val profileAvatarImageManager: ProfileAvatarImageManager,
    internal val traktRepository: TraktRepository,
    internal val watchHistoryRepository: WatchHistoryRepository,
    internal val watchlistRepository: WatchlistRepository
) : ViewModel() {

    /**
     * Internal rather than private, so other code in this module can update the state too; the
     * public uiState is its read-only view.
     */
    internal val _uiState = MutableStateFlow(ProfileUiState())
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()

    /** The account whose profiles were restored after its sign-in; null after a sign-out. */
    internal var lastInitialRestoreUserId: String? = null

    /**
     * The collectors are launched before loadProfiles, so the list and active profile are already
     * being observed when the default profile is created. Each launch runs independently after
     * that.
     */
    init {
        observeProfiles()
        observeAuthState()
        restoreCloudProfilesForFreshLogin()
        loadProfiles()
    }

    /**
     * Each authState value is handed to a collector object built with this view model.
     */
    private fun observeAuthState() {
        viewModelScope.launch {
            authRepository.authState.collect(ProfileViewModelObserveAuthStateClosure1x1(this@ProfileViewModel))
        }
    }

    /** On a sign-in to a device without profiles of its own, brings the account's profiles down. */
    private fun restoreCloudProfilesForFreshLogin() {
        // This second authState collector runs alongside the one in observeAuthState. Its
        // collector also gets this coroutine's scope, so it can start further work that ends when
        // the view model is cleared.
        viewModelScope.launch {
            authRepository.authState.collect(ProfileViewModelRestoreCloudProfilesForFreshLoginClosure1x1(this@ProfileViewModel, this))
        }
    }

    /** Pulls the account's data, a second time after a failed or timed-out first try. */
    internal suspend fun pullCloudProfilesWithRetry(timeoutMs: Long): CloudSyncRepository.RestoreResult =
        coroutineScope(ProfileViewModelPullCloudProfilesWithRetryClosure2(timeoutMs, this))

    /**
     * Two separate coroutines, so a slow emission of one flow never holds back the other.
     */
    private fun observeProfiles() {
        viewModelScope.launch {
            profileRepository.profiles.collect(ProfileViewModelObserveProfilesClosure1x1(this@ProfileViewModel))
        }
        viewModelScope.launch {
            profileRepository.activeProfile.collect(ProfileViewModelObserveProfilesClosure2x1(this@ProfileViewModel))
        }
    }

    /**
     * Creates the first profile on a fresh install and ends loading; the list itself comes from
     * the repository's flows, so a read here can never overwrite a newer list.
     */
    fun loadProfiles() {
        // isLoading is cleared only after the default-profile step returns. If that step throws,
        // the spinner stays on.
        viewModelScope.launch {
            profileRepository.createDefaultProfileIfNeeded()
            _uiState.update { it.copy(isLoading = false) }
        }
    }

    /**
     * Picks [profile], unless it is locked with a PIN: then the PIN prompt opens and the profile
     * is picked once [verifyPinAndSelectProfile] gets its PIN.
     */
    fun selectProfileWithLockCheck(profile: Profile) {
        // A profile flagged as locked but with a null or blank PIN is picked directly, with no
        // prompt.
        if (profile.isLocked && !profile.pin.isNullOrBlank()) {
            _uiState.update { it.copy(showPinDialog = true, pinProfile = profile, pinError = null) }
        } else {
            selectProfile(profile)
        }
    }

    /** Picks the profile of the PIN prompt when [pin] is its PIN; otherwise the prompt shows an error. */
    fun verifyPinAndSelectProfile(pin: String) {
        // After hidePinDialog clears pinProfile, a late call returns here without doing anything.
        val profile = _uiState.value.pinProfile ?: return
        // Plain string comparison. On a mismatch the prompt stays open with its error, and the
        // profile is not picked.
        if (pin != profile.pin) {
            _uiState.update { it.copy(pinError = context.getString(R.string.profile_pin_invalid)) }
            return
        }
        _uiState.update { it.copy(showPinDialog = false, pinProfile = null, pinError = null) }
        selectProfile(profile)
    }

    fun hidePinDialog() {
        _uiState.update { it.copy(showPinDialog = false, pinProfile = null, pinError = null) }
    }

    /** Makes [profile] the active profile; the screen goes on once [canFinishSelection] holds. */
    fun selectProfile(profile: Profile) {
        // Set before the launch, so the screen sees the switch at once, even while the steps below
        // are suspended.
        _uiState.update { it.copy(isSwitchingProfile = true) }
        viewModelScope.launch {
            // Each coroutineScope suspends until all the work it starts is done, so the steps run
            // strictly one after another. A failure in one stops the later ones and leaves
            // isSwitchingProfile set.
            val previousProfileId = coroutineScope(ProfileViewModelSelectProfilePreviousProfileIdClosure1x1(this@ProfileViewModel))
            coroutineScope(ProfileViewModelSelectProfileClosure1x2(this@ProfileViewModel, profile))
            // This step is told whether the profile picked is the one that was already current.
            coroutineScope(ProfileViewModelSelectProfileClosure1x1(previousProfileId == profile.id, this@ProfileViewModel))
            profileManager.setCurrentProfileId(profile.id)
            profileManager.setCurrentProfileName(profile.name)
            _uiState.update { it.copy(activeProfile = profile, isSwitchingProfile = false) }
            // These two launches are not awaited: the switch has already finished when they start.
            viewModelScope.launch(block = ProfileViewModelSelectProfileClosure1x3(this@ProfileViewModel, profile))
            viewModelScope.launch(block = ProfileViewModelSelectProfileClosure1x4(this@ProfileViewModel, profile))
        }
    }

    fun toggleManageMode() {
        _uiState.update { it.copy(isManageMode = !it.isManageMode) }
    }

    /** Opens the add dialog with an empty form. */
    fun showAddDialog() {
        _uiState.update {
            it.copy(
                showAddDialog = true,
                newProfileName = "",
                isKidsProfile = false,
                kidsAgeLevel = KidsAgeLevel.LITTLE,
                pendingParentPin = null
            )
        }
    }

    fun hideAddDialog() {
        _uiState.update { it.copy(showAddDialog = false, pendingParentPin = null) }
    }

    fun setNewProfileName(name: String) {
        _uiState.update { it.copy(newProfileName = name) }
    }

    fun setKidsProfile(isKids: Boolean) {
        _uiState.update { it.copy(isKidsProfile = isKids) }
    }

    fun setKidsAgeLevel(level: KidsAgeLevel) {
        _uiState.update { it.copy(kidsAgeLevel = level) }
    }

    /** Adds a profile from the add dialog; a blank name adds nothing. */
    fun createProfile() {
        // The form is read once, up front, so edits made while the save is running do not change
        // what gets saved.
        val state = _uiState.value
        val name = state.newProfileName.trim()
        if (name.isEmpty()) return
        viewModelScope.launch {
            // The age level is stored as the enum's name, and both it and the parent PIN are
            // dropped for non-kids profiles.
            profileRepository.createProfile(
                Profile(
                    id = "",
                    name = name,
                    isKids = state.isKidsProfile,
                    kidsAgeLevel = if (state.isKidsProfile) state.kidsAgeLevel.name else null,
                    parentPin = if (state.isKidsProfile) state.pendingParentPin else null
                )
            )
            // Only the name and pending PIN are reset. The kids toggle and age level keep their
            // values until showAddDialog resets them.
            _uiState.update { it.copy(showAddDialog = false, newProfileName = "", pendingParentPin = null) }
            showToast(context.getString(R.string.profile_created_success), ToastType.SUCCESS)
        }
    }

    /** Opens the edit dialog of [profile] with its values in the form. */
    fun showEditDialog(profile: Profile) {
        _uiState.update {
            it.copy(
                editingProfile = profile,
                newProfileName = profile.name,
                isKidsProfile = profile.isKids,
                kidsAgeLevel = profile.kidsLevel ?: KidsAgeLevel.LITTLE,
                pendingParentPin = null
            )
        }
    }

    fun hideEditDialog() {
        _uiState.update { it.copy(editingProfile = null, showPinSetupDialog = false, pendingParentPin = null) }
    }

    /** Saves the edit dialog's name, colour, avatar and kids settings to the profile being edited. */
    fun updateProfile() {
        val state = _uiState.value
        // No open edit dialog or a blank name means nothing is saved. The form snapshot in state
        // is what the save block receives.
        val editing = state.editingProfile ?: return
        if (state.newProfileName.isBlank()) return
        viewModelScope.launch(block = ProfileViewModelUpdateProfileClosure(editing, state, this))
    }

    fun deleteProfile(profile: Profile) {
        viewModelScope.launch {
            profileRepository.deleteProfile(profile.id)
            // The deleted profile is dropped from the local list right away, without waiting for
            // the repository's profiles flow to emit.
            _uiState.update { state ->
                state.copy(
                    profiles = state.profiles.filterNot { it.id == profile.id },
                    editingProfile = null
                )
            }
            showToast(context.getString(R.string.profile_deleted), ToastType.SUCCESS)
        }
    }

    fun showPinSetupDialog() {
        _uiState.update { it.copy(showPinSetupDialog = true) }
    }

    /** Locks the profile being edited with [pin]. */
    fun setupProfilePin(pin: String) {
        val editing = _uiState.value.editingProfile ?: return
        saveLock(editing.copy(isLocked = true, pin = pin), R.string.profile_pin_set_success)
    }

    /** Unlocks the profile being edited. */
    fun removeProfilePin() {
        val editing = _uiState.value.editingProfile ?: return
        saveLock(editing.copy(isLocked = false, pin = null), R.string.profile_pin_removed_success)
    }

    /**
     * The local list and editingProfile are both replaced by the saved copy, so the open edit
     * dialog shows the new lock state at once.
     */
    private fun saveLock(updated: Profile, messageRes: Int) {
        viewModelScope.launch {
            profileRepository.updateProfile(updated)
            _uiState.update { state ->
                state.copy(
                    profiles = state.profiles.map { if (it.id == updated.id) updated else it },
                    editingProfile = updated,
                    showPinSetupDialog = false
                )
            }
            showToast(context.getString(messageRes), ToastType.SUCCESS)
        }
    }

    /**
     * There is only one pending toast: a new message replaces any one not yet dismissed.
     */
    internal fun showToast(message: String, type: ToastType) {
        _uiState.update { it.copy(toastMessage = message, toastType = type) }
    }

    /**
     * Only the message is cleared; toastType keeps its last value until the next showToast call.
     */
    fun dismissToast() {
        _uiState.update { it.copy(toastMessage = null) }
    }
}
