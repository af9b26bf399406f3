/*
 * Reads two update settings from the shared settings DataStore as flows. Each flow emits on every
 * change to that store, not only on changes to its own key. An unset key gives null or false.
 */
package com.zenvaria.tv.updater

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.zenvaria.tv.util.settingsDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The update choices kept in the settings DataStore: the release the user chose to ignore, and
 * whether a new release is told by a quiet notice rather than the update dialog.
 */
@Singleton
class UpdatePreferences @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /** The tag of the ignored release; null when none is. */
    fun getIgnoredTag(): Flow<String?> =
        context.settingsDataStore.data.map { it[IGNORED_TAG_KEY]?.takeIf { tag -> tag.isNotBlank() } }

    /** Whether a new release is told quietly (off until set). */
    fun getQuietNotifications(): Flow<Boolean> =
        context.settingsDataStore.data.map { it[QUIET_NOTIFICATIONS_KEY] ?: false }

    /**
     * The keys are public, and code that writes these settings must use these same keys for the
     * flows above to see the values.
     */
    companion object {
        val IGNORED_TAG_KEY = stringPreferencesKey("update_ignored_tag")
        val QUIET_NOTIFICATIONS_KEY = booleanPreferencesKey("update_quiet_notifications")
    }
}
