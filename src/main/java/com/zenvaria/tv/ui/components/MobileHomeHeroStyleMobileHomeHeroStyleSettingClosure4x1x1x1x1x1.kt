/*
 * Reads the active profile id from the profiles store, writes the chosen hero style for that
 * profile into the effective settings store, then closes the picker. These steps run in order
 * inside one suspend call, so the picker stays open until the write has finished.
 */
package com.zenvaria.tv.ui.components

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.zenvaria.tv.data.repository.effectiveSettingsDataStore
import com.zenvaria.tv.util.profilesDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

/** Saves the chosen hero style for the active profile, then closes the picker. */
internal class MobileHomeHeroStyleMobileHomeHeroStyleSettingClosure4x1x1x1x1x1(
    private val context: Context,
    private val option: MobileHomeHeroStyle,
    private val open: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Falls back to the "default" profile id when no active profile has been stored.
        val activeProfileId =
            context.profilesDataStore.data.first()[stringPreferencesKey("active_profile_id")] ?: "default"
        // DataStore edit suspends until the change is persisted and throws if it fails.
        context.effectiveSettingsDataStore.edit(
            MobileHomeHeroStyleMobileHomeHeroStyleSettingClosure4x1x1x1x1x1x1(activeProfileId, option)
        )
        // Reached only after a successful write, so a failed save leaves the picker open.
        open.value = false
    }
}
