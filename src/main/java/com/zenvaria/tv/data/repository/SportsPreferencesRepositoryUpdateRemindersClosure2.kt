/*
 * Holds the edit step that updateReminders hands to DataStore, capturing the profile id, the
 * repository's decoder and Gson, and the caller's transform.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.zenvaria.tv.data.model.SportsReminder

// Applies the transform to a profile's stored reminders and writes them back only when they changed.
internal class SportsPreferencesRepositoryUpdateRemindersClosure2(
    private val profileId: String,
    private val repository: SportsPreferencesRepository,
    private val transform: (List<SportsReminder>) -> List<SportsReminder>,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        val reminderKey = SportsCloudKeys.reminders(profileId)
        val current = repository.decodeReminders(preferences[reminderKey])
        val updated = transform(current)
        // An equal list skips the write, so a no-op transform leaves the stored JSON unchanged.
        if (updated != current) {
            preferences[reminderKey] = repository.gson.toJson(updated)
        }
    }
}
