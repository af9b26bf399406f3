/*
 * Gathers every action the profile selection screen can trigger into one immutable value of
 * function properties: profile choice and editing, PIN setup and checks, dialog visibility, avatar
 * and kids settings, and cloud sign-in and restore. Each property defaults to a lambda that does
 * nothing, so a caller only passes the actions it handles.
 */
package com.zenvaria.tv.ui.screens.profile

import com.zenvaria.tv.data.model.KidsAgeLevel
import com.zenvaria.tv.data.model.Profile

/**
 * Being a data class, equality and copy follow these lambdas, which compare by reference; an
 * instance built with new lambdas each time is never equal to the previous one.
 */
data class ProfileSelectionActions(
    val createProfile: () -> Unit = {},
    val deleteProfile: (Profile) -> Unit = {},
    val dismissToast: () -> Unit = {},
    val hideAddDialog: () -> Unit = {},
    val hideEditDialog: () -> Unit = {},
    val hidePinDialog: () -> Unit = {},
    val preloadForProfile: (Profile) -> Unit = {},
    val removeProfilePin: () -> Unit = {},
    val removeSelectedAvatarImage: () -> Unit = {},
    val selectProfile: (Profile) -> Unit = {},
    val selectProfileWithLockCheck: (Profile) -> Unit = {},
    val setKidsAgeLevel: (KidsAgeLevel) -> Unit = {},
    val setKidsProfile: (Boolean) -> Unit = {},
    val setNewProfileName: (String) -> Unit = {},
    val setSelectedAvatarId: (Int) -> Unit = {},
    val setSelectedAvatarImage: (String) -> Unit = {},
    val setSelectedColorIndex: (Int) -> Unit = {},
    val setupParentPin: (String) -> Unit = {},
    val setupProfilePin: (String) -> Unit = {},
    val showAddDialog: () -> Unit = {},
    val showEditDialog: (Profile) -> Unit = {},
    val showPinSetupDialog: () -> Unit = {},
    val toggleManageMode: () -> Unit = {},
    val updateProfile: () -> Unit = {},
    val verifyPinAndSelectProfile: (String) -> Unit = {},
    val startCloudAuth: () -> Unit = {},
    val openCloudEmailPasswordDialog: () -> Unit = {},
    val cancelCloudAuth: () -> Unit = {},
    val closeCloudEmailPasswordDialog: () -> Unit = {},
    val completeCloudAuthWithEmailPassword: (String, String, Boolean) -> Unit = { _, _, _ -> },
    val retryCloudRestore: () -> Unit = {}
)
