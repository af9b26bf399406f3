package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.FlowCollector

/**
 * Loads one profile's settings into the store each time a (profile id, preferences) pair is
 * emitted, seeding the stored value when it lacks a legacy appearance.
 */
internal class BilingualSubtitleSettingsStoreClosure1x2(
    private val store: BilingualSubtitleSettingsStore
) : FlowCollector<Pair<String, Preferences>> {
    override suspend fun emit(value: Pair<String, Preferences>) {
        val (profileId, prefs) = value

        // Raw stored value for this profile
        val stored = prefs[BilingualSubtitleSettingsStore.keyFor(profileId)]
        // Legacy appearance saved for this profile
        val legacyAppearance = BilingualSubtitleSettingsStore.legacyAppearanceFor(
            prefs,
            profileId
        )
        val decoded = BilingualSettingsCodec.decodeOrNull(stored)

        // Set under the lock but written outside it, so the DataStore edit never runs while the
        // lock is held.
        var writeSeed: BilingualSubtitleSettings? = null
        synchronized(store.lock) {
            // A pending value takes precedence over the stored one.
            val pending = store.pendingSettings[profileId]

            // A pending value is used as is, while a decoded or default value is first passed
            // through the legacy appearance's initialize step.
            var candidate = pending ?: run {
                val base = decoded ?: BilingualSubtitleSettings.DEFAULT
                legacyAppearance.initialize(base, decoded != null)
            }

            // Apply any edits queued before the profile was loaded
            val preEdits = store.preLoadEdits.remove(profileId)
            if (!preEdits.isNullOrEmpty()) {
                // Each queued edit sees the previous edit's sanitized result, so edits apply in
                // the order they were queued.
                var working = legacyAppearance.resolve(candidate)
                preEdits.forEach { edit -> working = edit(working).sanitized() }
                // Keep the legacy appearance attached to the edited value.
                candidate = working.copy(legacyAppearance = legacyAppearance)

                // Persist only when pre-load edits were applied.
                if (preEdits.isNotEmpty()) {
                    store.scheduleWriteLocked(profileId, candidate)
                }
            }

            // Update state
            store.loadedProfile = profileId
            store.legacyAppearance = legacyAppearance
            store.anchorSettings = candidate
            store._settings.value = legacyAppearance.resolve(candidate)
            store._loadedProfileId.value = profileId

            // Seeding is skipped when a pending value exists or the stored value already carries a
            // legacy appearance.
            if (pending == null && decoded?.legacyAppearance == null) {
                writeSeed = candidate
            }
        }

        writeSeed?.let { seed ->
            store.dataStore.edit { preferences ->
                val key = BilingualSubtitleSettingsStore.keyFor(profileId)
                synchronized(store.lock) {
                    // Only write if the stored value is unchanged and nothing is pending.
                    if (preferences[key] == stored && store.pendingSettings[profileId] == null) {
                        preferences[key] = BilingualSettingsCodec.encode(seed)
                    }
                }
            }
        }
    }
}
