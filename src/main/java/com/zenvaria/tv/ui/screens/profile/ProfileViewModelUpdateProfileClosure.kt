/*
 * Saves edits to an existing profile from the current UI state. It builds an updated copy, then
 * settles the avatar by importing a custom image, clearing the stored one, or keeping it as is.
 * The result goes to the repository and replaces the matching entry in the UI profile list, and
 * editing mode closes. A toast is then shown and a forced cloud push follows.
 */
package com.zenvaria.tv.ui.screens.profile

import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.data.model.ProfileColors
import com.zenvaria.tv.ui.screens.home.ToastType
import kotlinx.coroutines.CoroutineScope

internal class ProfileViewModelUpdateProfileClosure(
    private val editing: Profile,
    private val state: ProfileUiState,
    private val model: ProfileViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val name = state.newProfileName.trim()
        // Kids-only fields are cleared for non-kids profiles, and a kids profile keeps its old
        // parent PIN when no new one is pending.
        val updated = editing.copy(
            name = name,
            avatarColor = ProfileColors.getByIndex(state.selectedColorIndex),
            avatarId = state.selectedAvatarId,
            isKids = state.isKidsProfile,
            kidsAgeLevel = if (state.isKidsProfile) state.kidsAgeLevel.name else null,
            parentPin = if (state.isKidsProfile) state.pendingParentPin ?: editing.parentPin else null
        )

        val selectedAvatarImageUri = state.selectedAvatarImageUri
        val profileWithAvatar = when {
            // avatarId becomes 0 so the imported image takes over from the built-in avatar.
            state.useCustomAvatarImage && !selectedAvatarImageUri.isNullOrBlank() -> {
                runCatching { model.profileAvatarImageManager.importAvatar(editing.id, selectedAvatarImageUri) }
                    .getOrElse {
                        // An import failure shows an error toast and abandons the whole update, so
                        // nothing is saved.
                        model.showToast(model.context.getString(R.string.profile_avatar_import_failed), ToastType.ERROR)
                        return
                    }
                    .let { importedAvatar ->
                        updated.copy(
                            avatarId = 0,
                            avatarVersion = importedAvatar.version,
                            avatarStoragePath = importedAvatar.storagePath
                        )
                    }
            }
            else -> {
                // Turning custom mode off deletes the local image and resets its fields; custom
                // mode with a blank URI keeps the existing ones.
                if (!state.useCustomAvatarImage) {
                    model.profileAvatarImageManager.clearLocalAvatar(editing.id)
                    updated.copy(avatarVersion = 0L, avatarStoragePath = null)
                } else {
                    updated
                }
            }
        }

        model.profileRepository.updateProfile(profileWithAvatar)
        model._uiState.value = model._uiState.value.copy(
            profiles = model._uiState.value.profiles.map { if (it.id == profileWithAvatar.id) profileWithAvatar else it },
            editingProfile = null,
            pendingParentPin = null
        )
        model.showToast(model.context.getString(R.string.profile_updated), ToastType.SUCCESS)
        // A failed cloud push is ignored, because the local save has already been made.
        runCatching { model.cloudSyncRepository.pushToCloud(force = true) }
    }
}
