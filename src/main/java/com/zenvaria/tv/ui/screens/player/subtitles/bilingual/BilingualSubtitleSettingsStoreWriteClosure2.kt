/*
 * Serves as a DataStore edit block that writes one profile's settings, encoded as text, under that
 * profile's key and sets no other entry.
 */
package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import androidx.datastore.preferences.core.MutablePreferences

internal class BilingualSubtitleSettingsStoreWriteClosure2(
    private val id: String,
    private val value: BilingualSubtitleSettings
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // Overwrites any existing value unconditionally, without comparing it to what is stored.
        preferences[BilingualSubtitleSettingsStore.keyFor(id)] =
            BilingualSettingsCodec.encode(value)
    }
}
