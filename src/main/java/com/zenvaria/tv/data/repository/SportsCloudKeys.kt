/*
 * Builds per-profile DataStore preference keys for sports settings, and each name embeds the
 * profile id so each profile gets its own entry.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

object SportsCloudKeys {
    fun follows(profileId: String) = stringPreferencesKey("profile_${profileId}_sports_follows_v1")
    fun channelMemory(profileId: String) = stringPreferencesKey("profile_${profileId}_sports_channel_memory_v1")
    /**
     * This is the only boolean key; the others hold strings.
     */
    fun scoreAlerts(profileId: String) = booleanPreferencesKey("profile_${profileId}_sports_score_alerts_v1")
    fun reminders(profileId: String) = stringPreferencesKey("profile_${profileId}_sports_reminders_v1")
}
