package com.zenvaria.tv.ui.components

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zenvaria.tv.data.repository.effectiveSettingsDataStore
import com.zenvaria.tv.util.profilesDataStore
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first

/** The cards of a catalogue row: wide backdrops (landscape) or posters. */
enum class CardLayoutMode {
    LANDSCAPE,
    POSTER
}

/**
 * A row's own layout for a profile, stored as "landscape" or "poster" under
 * "profile_<id>_card_layout_mode_<row key>"; the profile's "card_layout_mode" is the layout of
 * every row without its own.
 */
private fun cardLayoutModeKey(profileId: String, rowKey: String?): Preferences.Key<String> =
    stringPreferencesKey("profile_${profileId}_card_layout_mode" + (rowKey?.let { "_$it" } ?: ""))

private fun parseCardLayoutMode(value: String?): CardLayoutMode? =
    CardLayoutMode.entries.firstOrNull { it.name.equals(value, ignoreCase = true) }

private fun activeProfileId(profiles: Preferences): String =
    profiles[stringPreferencesKey("active_profile_id")] ?: "default"

/** The layout of the row [rowKey] (e.g. "home:<catalog id>") in [settings]; landscape by default. */
private fun readCatalogueRowLayoutMode(settings: Preferences, profileId: String, rowKey: String): CardLayoutMode =
    parseCardLayoutMode(settings[cardLayoutModeKey(profileId, rowKey)])
        ?: parseCardLayoutMode(settings[cardLayoutModeKey(profileId, null)])
        ?: CardLayoutMode.LANDSCAPE

/** The active profile's layout of the row [rowKey], anew on each change of profile or setting. */
@Composable
fun rememberCatalogueRowLayoutMode(rowKey: String): CardLayoutMode {
    val context = LocalContext.current
    val flow = remember(context, rowKey) {
        combine(context.profilesDataStore.data, context.effectiveSettingsDataStore.data) { profiles, settings ->
            readCatalogueRowLayoutMode(settings, activeProfileId(profiles), rowKey)
        }.distinctUntilChanged()
    }
    return flow.collectAsStateWithLifecycle(initialValue = CardLayoutMode.LANDSCAPE).value
}

/** Switches the active profile's row [rowKey] between landscape and poster cards. */
suspend fun toggleCatalogueRowLayoutMode(context: Context, rowKey: String) {
    val profileId = activeProfileId(context.profilesDataStore.data.first())
    context.effectiveSettingsDataStore.edit { settings ->
        val next = if (readCatalogueRowLayoutMode(settings, profileId, rowKey) == CardLayoutMode.POSTER) {
            CardLayoutMode.LANDSCAPE
        } else {
            CardLayoutMode.POSTER
        }
        settings[cardLayoutModeKey(profileId, rowKey)] = next.name.lowercase()
    }
}
