/*
 * Keeps per-profile bilingual subtitle settings in a StateFlow and saves edits to a Preferences
 * DataStore after a debounce. Startup collects the current profile id paired with each DataStore
 * snapshot. update queues edits while the current profile is not yet loaded; once it is loaded,
 * update publishes each result and schedules one delayed write per profile, and a newer write
 * cancels the older one. flush replays queued edits against stored data, cancels the delayed
 * writes and writes every pending value at once. The maps and mutable fields are shared, so they
 * are only touched inside lock.
 */
package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * persistDebounceMs is the delay before an edit is written; later edits within that window replace
 * it.
 */
class BilingualSubtitleSettingsStore(
    internal val dataStore: DataStore<Preferences>,
    private val profileId: StateFlow<String>,
    private val scope: CoroutineScope,
    private val persistDebounceMs: Long = 300L
) {
    companion object {
        internal val AI_API_KEY = stringPreferencesKey("subtitle_ai_api_key")

        /**
         * Resolves the store through the Hilt application component, so any Context, an Activity
         * included, can be passed.
         */
        fun from(context: Context): BilingualSubtitleSettingsStore =
            EntryPointAccessors.fromApplication(
                context.applicationContext,
                BilingualSubtitleEntryPoint::class.java
            ).bilingualSubtitleSettingsStore()

        /**
         * One JSON-like string entry per profile, e.g. profile "a" maps to
         * "profile_a_bilingual_subtitle_settings_v1".
         */
        fun keyFor(profileId: String) =
            stringPreferencesKey("profile_${profileId}_bilingual_subtitle_settings_v1")

        /**
         * Reads the older per-field keys that share the same profile prefix; any missing key
         * leaves its field null.
         */
        fun legacyAppearanceFor(prefs: Preferences, profileId: String): LegacySubtitleAppearance {
            val prefix = "profile_${profileId}_"
            fun string(name: String) = prefs[stringPreferencesKey(prefix + name)]
            fun int(name: String) = prefs[intPreferencesKey(prefix + name)]
            return LegacySubtitleAppearance(
                string("subtitle_size"),
                int("subtitle_size_pct"),
                string("subtitle_color"),
                string("subtitle_offset"),
                int("subtitle_vertical_pct"),
                string("subtitle_style"),
                string("subtitle_font"),
                prefs[booleanPreferencesKey(prefix + "subtitle_stylized")]
            )
        }
    }

    internal val _settings = kotlinx.coroutines.flow.MutableStateFlow(BilingualSubtitleSettings.DEFAULT)
    val settings: StateFlow<BilingualSubtitleSettings> = _settings.asStateFlow()
    internal val _loadedProfileId = kotlinx.coroutines.flow.MutableStateFlow<String?>(null)
    val loadedProfileId: StateFlow<String?> = _loadedProfileId.asStateFlow()
    val aiKeyConfigured: Flow<Boolean> = BilingualSubtitleSettingsStoreSpecialInlinedMapClosure(dataStore.data).distinctUntilChanged()
    internal val lock = Any()
    /**
     * At most one delayed write job per profile id.
     */
    private val pendingWrites = mutableMapOf<String, kotlinx.coroutines.Job>()
    /**
     * Latest unwritten settings per profile; an entry is removed only if the written value is
     * still the latest.
     */
    internal val pendingSettings = mutableMapOf<String, BilingualSubtitleSettings>()
    /**
     * Transforms kept in call order for profiles that had not loaded when they were applied.
     */
    internal val preLoadEdits = mutableMapOf<String, MutableList<(BilingualSubtitleSettings) -> BilingualSubtitleSettings>>()
    /**
     * Last value update or flush set for loadedProfile; flush writes it in place of that profile's
     * pending entry.
     */
    internal var anchorSettings: BilingualSubtitleSettings = BilingualSubtitleSettings.DEFAULT
    internal var legacyAppearance: LegacySubtitleAppearance = LegacySubtitleAppearance()
    internal var loadedProfile: String? = null
    init {
        scope.launch {
            combine(profileId, dataStore.data) { id, prefs -> id to prefs }
                .collect(BilingualSubtitleSettingsStoreClosure1x2(this@BilingualSubtitleSettingsStore))
        }
    }

    /**
     * Always false before the first load, since the loaded id starts as null.
     */
    fun isLoadedForCurrentProfile(): Boolean = _loadedProfileId.value == profileId.value

    suspend fun readPersisted(): BilingualSubtitleSettings = BilingualSettingsCodec.decode(dataStore.data.first()[keyFor(profileId.value)])
    fun update(transform: (BilingualSubtitleSettings) -> BilingualSubtitleSettings) {
        synchronized(lock) {
            val id = profileId.value
            // Not loaded yet: the whole queue is folded again from the pending or default base, so
            // two queued edits both show, in order, and nothing is written.
            if (_loadedProfileId.value != id) {
                preLoadEdits.getOrPut(id) { mutableListOf() }.add(transform)
                val base = pendingSettings[id] ?: BilingualSubtitleSettings.DEFAULT
                _settings.value = preLoadEdits[id].orEmpty().fold(base) { next, edit -> edit(next).sanitized() }
                return
            }
            val sourceBase = pendingSettings[id]
            // When the last loaded profile differs, the appearance is reset and the base is
            // rebuilt from pending or default settings.
            val appearance = if (loadedProfile == id) legacyAppearance else LegacySubtitleAppearance()
            val base = if (loadedProfile == id) _settings.value else appearance.resolve(sourceBase ?: BilingualSubtitleSettings.DEFAULT)
            // The appearance is set after the transform, so a transform cannot change it.
            val updated = transform(base).copy(legacyAppearance = appearance).sanitized()
            loadedProfile = id
            legacyAppearance = appearance
            anchorSettings = updated
            _settings.value = updated
            scheduleWriteLocked(id, updated)
        }
    }

    /**
     * Keeps mode, smart and generation settings and both languages; every other field goes back to
     * its default.
     */
    fun resetToDefaults() = update { settings ->
        BilingualSubtitleSettings.DEFAULT.copy(
            mode = settings.mode,
            smartEnabled = settings.smartEnabled,
            generationMode = settings.generationMode,
            primaryLanguage = settings.primaryLanguage,
            secondaryLanguage = settings.secondaryLanguage
        )
    }
    internal fun scheduleWriteLocked(id: String, next: BilingualSubtitleSettings) {
        pendingSettings[id] = next
        // Debounce: three updates within 300 ms leave only the last job, which writes the last
        // value.
        pendingWrites.remove(id)?.cancel()
        pendingWrites[id] = scope.launch {
            delay(persistDebounceMs)
            write(id, next)
            synchronized(lock) {
                // A newer update during the write replaced the entry, so that newer value and its
                // job are kept.
                if (pendingSettings[id] == next) {
                    pendingSettings.remove(id)
                    pendingWrites.remove(id)
                }
            }
        }
    }
    private suspend fun write(id: String, value: BilingualSubtitleSettings) {
        dataStore.edit(BilingualSubtitleSettingsStoreWriteClosure2(id, value))
    }

    // Applies edits queued before the profile loaded and writes all pending settings right away.
    suspend fun flush() {
        // Read before taking the lock, because a suspending call cannot run inside synchronized.
        val persisted = dataStore.data.first()
        val pending = synchronized(lock) {
            preLoadEdits.toMap().forEach { (id, edits) ->
                val appearance = legacyAppearanceFor(persisted, id)
                val persistedSettings = BilingualSettingsCodec.decodeOrNull(persisted[keyFor(id)])
                // The boolean tells initialize whether stored settings existed for this profile.
                val base = pendingSettings[id] ?: appearance.initialize(persistedSettings ?: BilingualSubtitleSettings.DEFAULT, persistedSettings != null)
                val updated = edits.fold(appearance.resolve(base)) { next, edit -> edit(next).sanitized() }.copy(legacyAppearance = appearance)
                pendingSettings[id] = updated
                // Only the current profile is published and marked loaded; edits for other
                // profiles are only written.
                if (id == profileId.value) {
                    loadedProfile = id
                    legacyAppearance = appearance
                    anchorSettings = updated
                    _settings.value = updated
                    _loadedProfileId.value = id
                }
            }
            preLoadEdits.clear()
            pendingWrites.values.forEach { it.cancel() }
            pendingWrites.clear()
            // Snapshot of what to write, with anchorSettings overriding the entry for
            // loadedProfile.
            pendingSettings.toMutableMap().also { if (loadedProfile != null) it[loadedProfile!!] = anchorSettings }
        }
        // Writes run one after another, outside the lock.
        pending.forEach { (id, settings) ->
            write(id, settings)
        }
        // Entries that changed since the snapshot stay pending for a later write.
        synchronized(lock) {
            pending.forEach { (id, settings) ->
                if (pendingSettings[id] == settings) pendingSettings.remove(id)
            }
        }
    }

}
