/*
 * Keeps per-profile sports settings (follows, fixture-to-channel memory, the score-alert switch
 * and reminders) as JSON or boolean entries in the shared settings DataStore. It also keeps two
 * in-memory StateFlows, one for the watched event and one for a pending channel switch. Each read
 * Flow combines the current profile id with DataStore data, so a profile change re-reads that
 * profile's keys, and unreadable JSON decodes to an empty value. Writers first resolve the profile
 * id, then decode, change and re-encode inside one DataStore edit. Only toggleFollow notifies the
 * cloud-sync invalidation bus.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import androidx.datastore.preferences.core.edit
import com.zenvaria.tv.data.model.SportsFollow
import com.zenvaria.tv.data.model.SportsReminder
import com.zenvaria.tv.data.model.sanitizedFollows
import com.zenvaria.tv.data.model.sanitizedReminders
import com.zenvaria.tv.data.model.toggled
import com.zenvaria.tv.util.settingsDataStore
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Caps the channel memory; withRemembered keeps only the first 60 entries in map order.
 */
const val SPORTS_CHANNEL_MEMORY_LIMIT = 60

fun Map<String, String>.withRemembered(
    keys: Collection<String>,
    channelId: String,
): Map<String, String> {
    // Blank keys are ignored and duplicates collapse, so each key maps to channelId once.
    val rememberedKeys = keys
        .filter { it.isNotBlank() }
        .distinct()
        .associateWith { channelId }
    // Fresh keys go first, then older entries not overwritten, relying on insertion order; e.g.
    // {a→c1, b→c2} with keys [b, x] and channel c9 gives {b→c9, x→c9, a→c1}, and past 60 entries
    // the oldest tail is dropped.
    return (rememberedKeys + filterKeys { it !in rememberedKeys })
        .entries
        .take(SPORTS_CHANNEL_MEMORY_LIMIT)
        .associate { (key, value) -> key to value }
}

/**
 * Sports preferences -- profile-scoped state behind the TV sports section.
 *
 * The transient keys -- [watchingEventId], [consumeSwitch] / [requestSwitch] --
 * stay in-memory and are not persisted.
 */
@Singleton
class SportsPreferencesRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val profileManager: ProfileManager,
    private val invalidationBus: CloudSyncInvalidationBus,
) {
    internal val gson = Gson()

    /**
     * Malformed JSON, a JSON null or any decode exception yields an empty list instead of
     * throwing, so a bad stored value reads as no follows.
     */
    private fun decodeFollows(json: String?): List<SportsFollow> =
        json?.let { runCatching { gson.fromJson(it, Array<SportsFollow>::class.java)?.toList()?.sanitizedFollows() }.getOrNull() }
            ?: emptyList()

    /**
     * distinctUntilChanged suppresses re-emission when only unrelated DataStore keys change.
     */
    val follows: Flow<List<SportsFollow>> =
        profileManager.currentProfileId.combine(context.settingsDataStore.data) { id, e ->
            decodeFollows(e[SportsCloudKeys.follows(id)])
        }.distinctUntilChanged()

    /**
     * A parse failure or JSON that is not an object decodes to an empty map.
     */
    private fun decodeMemory(json: String?): Map<String, String> =
        json?.let { raw ->
            runCatching {
                (gson.fromJson(raw, Map::class.java) as? Map<*, *>)
                    ?.mapNotNull { (k, v) ->
                        val key = k as? String
                        val value = v as? String
                        if (key.isNullOrBlank() || value.isNullOrBlank()) null else key to value
                    }
                    ?.toMap()
            }.getOrNull()
        } ?: emptyMap()

    /**
     * Per-profile map of fixture key -> channel id. Entries whose key or value
     * is not a non-blank string are dropped on decode.
     */
    val channelMemory: Flow<Map<String, String>> =
        profileManager.currentProfileId.combine(context.settingsDataStore.data) { id, e ->
            decodeMemory(e[SportsCloudKeys.channelMemory(id)])
        }.distinctUntilChanged()

    /** Score alerts default on. */
    val scoreAlerts: Flow<Boolean> =
        profileManager.currentProfileId.combine(context.settingsDataStore.data) { id, e ->
            e[SportsCloudKeys.scoreAlerts(id)] != false
        }.distinctUntilChanged()

    /** Event the user is currently watching. */
    private val _watchingEventId = MutableStateFlow<String?>(null)
    val watchingEventId: StateFlow<String?> = _watchingEventId.asStateFlow()

    /** A pending channel switch request. */
    private val _pendingSwitch = MutableStateFlow<SportsSwitchRequest?>(null)
    val pendingSwitch: StateFlow<SportsSwitchRequest?> = _pendingSwitch.asStateFlow()

    /** Take-and-clear of the pending switch request. */
    fun consumeSwitch(): SportsSwitchRequest? {
        // Compare-and-set retries if another caller replaced the request between the read and the
        // clear, so each request is handed to at most one caller; with nothing pending it returns
        // null without writing.
        while (true) {
            val current = _pendingSwitch.value ?: return null
            if (_pendingSwitch.compareAndSet(current, null)) return current
        }
    }

    /**
     * Overwrites any request not yet consumed; null cancels it.
     */
    fun requestSwitch(request: SportsSwitchRequest?) { _pendingSwitch.value = request }

    fun setWatchingEvent(eventId: String?) { _watchingEventId.value = eventId }

    /** Remembers the channel for all of a fixture's keys; no-op for no keys or a blank id. */
    suspend fun rememberChannel(keys: Collection<String>, channelId: String) {
        if (keys.isEmpty() || channelId.isBlank()) return
        // The profile is resolved before the edit, so the write targets the profile current at
        // call time.
        val profileId = profileManager.getProfileIdSync()
        context.settingsDataStore.edit { e ->
            val key = SportsCloudKeys.channelMemory(profileId)
            val current = decodeMemory(e[key])
            val next = current.withRemembered(keys, channelId)
            // Skipping an unchanged map, e.g. re-remembering the same keys already at the front
            // for the same channel, leaves the stored JSON untouched.
            if (next != current) e[key] = gson.toJson(next)
        }
    }

    suspend fun setScoreAlerts(on: Boolean) {
        val profileId = profileManager.getProfileIdSync()
        context.settingsDataStore.edit { e ->
            e[SportsCloudKeys.scoreAlerts(profileId)] = on
        }
    }

    suspend fun toggleFollow(follow: SportsFollow) {
        val profileId = profileManager.getProfileIdSync()
        context.settingsDataStore.edit { e ->
            val key = SportsCloudKeys.follows(profileId)
            // The decoded list is re-encoded and written on every call.
            e[key] = gson.toJson(decodeFollows(e[key]).toggled(follow))
        }
        // Runs after edit returns, so the sync is told only once the new follows are persisted.
        invalidationBus.markUserDirty(CloudSyncScope.PROFILE_SETTINGS, profileId, "sports follows")
    }

    /**
     * Internal so the reminders edit closure decodes with the same rules and the same empty-list
     * fallback.
     */
    internal fun decodeReminders(json: String?): List<SportsReminder> =
        json?.let { runCatching { gson.fromJson(it, Array<SportsReminder>::class.java)?.toList()?.sanitizedReminders() }.getOrNull() }
            ?: emptyList()

    val reminders: Flow<List<SportsReminder>> =
        profileManager.currentProfileId.combine(context.settingsDataStore.data) { id, e ->
            decodeReminders(e[SportsCloudKeys.reminders(id)])
        }.distinctUntilChanged()

    /** Functional update of the current profile's reminders. */
    suspend fun updateReminders(transform: (List<SportsReminder>) -> List<SportsReminder>) {
        val profileId = profileManager.getProfileIdSync()
        // The closure performs read, transform and conditional write inside a single DataStore
        // transaction.
        context.settingsDataStore.edit(SportsPreferencesRepositoryUpdateRemindersClosure2(profileId, this, transform))
    }
}
