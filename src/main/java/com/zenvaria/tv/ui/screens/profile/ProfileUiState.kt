package com.zenvaria.tv.ui.screens.profile

import com.zenvaria.tv.data.model.KidsAgeLevel
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.ui.screens.home.ToastType

/**
 * State of the profile selection screen: the profiles, the form of the add/edit dialog, the PIN
 * prompt and a pending toast. The cloud fields follow the signed-in account.
 */
data class ProfileUiState(
    val profiles: List<Profile> = emptyList(),
    val activeProfile: Profile? = null,
    val isLoading: Boolean = true,
    val isSwitchingProfile: Boolean = false,
    val isManageMode: Boolean = false,
    val showAddDialog: Boolean = false,
    /** The profile whose edit dialog is open, or null. */
    val editingProfile: Profile? = null,
    val newProfileName: String = "",
    val selectedColorIndex: Int = 0,
    val selectedAvatarId: Int = 0,
    val selectedAvatarImageUri: String? = null,
    val useCustomAvatarImage: Boolean = false,
    val isKidsProfile: Boolean = false,
    val kidsAgeLevel: KidsAgeLevel = KidsAgeLevel.LITTLE,
    /** Parent PIN typed in the dialog, saved with the Kids profile. */
    val pendingParentPin: String? = null,
    /** The PIN prompt of a locked profile is shown for [pinProfile]. */
    val showPinDialog: Boolean = false,
    val pinProfile: Profile? = null,
    val pinError: String? = null,
    /** The dialog that sets a PIN on [editingProfile] is shown. */
    val showPinSetupDialog: Boolean = false,
    val toastMessage: String? = null,
    val toastType: ToastType = ToastType.INFO,
    val isAuthenticated: Boolean = false,
    val cloudRestoreFailed: Boolean = false,
    val isCloudAuthWorking: Boolean = false
)
