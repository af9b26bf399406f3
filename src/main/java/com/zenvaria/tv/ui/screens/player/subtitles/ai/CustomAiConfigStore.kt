/*
 * Keeps a list of custom AI endpoint profiles and an optional active id as one JSON string in
 * SharedPreferences, and exposes them through two StateFlows: the full list and the active
 * profile. Every mutation (activate, delete, save, update) reads the current list from the flow,
 * builds a new CustomAiProfiles copy and hands it to commit. commit writes the JSON first and then
 * publishes both flows. On first load, read falls back to the single-profile key when the list key
 * is absent. One process-wide instance is obtained through from.
 */
package com.zenvaria.tv.ui.screens.player.subtitles.ai

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject

/** Persists the user's Custom AI profiles in plain shared preferences. */
class CustomAiConfigStore private constructor(private val prefs: SharedPreferences) {

    /**
     * read() runs during construction, so _profiles must be initialised before _config, which is
     * derived from its value.
     */
    private val _profiles = MutableStateFlow(read())
    val profiles: StateFlow<CustomAiProfiles> = _profiles.asStateFlow()
    /** The active profile, with `enabled` reflecting whether one is selected. */
    private val _config = MutableStateFlow(_profiles.value.active)
    val config: StateFlow<CustomAiConfig> = _config.asStateFlow()

    /**
     * Snapshot of the active profile; when nothing is active it is a default CustomAiConfig.
     */
    val current: CustomAiConfig get() = _config.value

    @Synchronized
    private fun commit(next: CustomAiProfiles) {
        // Written synchronously before the flows are updated.
        prefs.edit().putString(KEY_V2, encodeProfiles(next)).commit()
        // Both flows are set from the same snapshot, so after each commit config equals
        // profiles.active.
        _profiles.value = next
        _config.value = next.active
    }

    private fun read(): CustomAiProfiles {
        prefs.getString(KEY_V2, null)?.let { return decodeProfiles(it) }
        // Migrate the legacy single profile when no profiles are stored yet; a blank one yields
        // an empty profile list.
        val legacy = decode(prefs.getString(KEY, null))
        // Nothing is migrated when baseUrl and model are both blank, which includes the case where
        // no single profile was stored, because decode then returns defaults.
        if (legacy.baseUrl.isBlank() && legacy.model.isBlank()) return CustomAiProfiles()
        // The migrated profile gets a fresh id and, if unnamed, takes its model as its name: model
        // "m1" with a blank name becomes name "m1". It is made active only if it was enabled.
        val migrated = legacy.copy(id = newId(), name = legacy.name.ifBlank { legacy.model })
        return CustomAiProfiles(profiles = listOf(migrated), activeId = migrated.id.takeIf { legacy.enabled })
    }

    /** Activate a saved profile by id; null clears the active profile. */
    fun activate(id: String?) {
        val cur = _profiles.value
        // An id not present in the list becomes null, so activating an unknown id clears the
        // selection instead of storing an id that matches nothing.
        val activeId = id?.takeIf { wanted -> cur.profiles.any { it.id == wanted } }
        commit(cur.copy(activeId = activeId))
    }

    fun delete(id: String) {
        val cur = _profiles.value
        val remaining = cur.profiles.filterNot { it.id == id }
        // Deleting the active profile leaves nothing active; deleting an unknown id rewrites the
        // same list.
        val newActive = if (cur.activeId == id) null else cur.activeId
        commit(cur.copy(profiles = remaining, activeId = newActive))
    }

    /** Save a profile, replacing the one with the same id or appending it; a blank id gets a
     * new one. The saved profile becomes active when [activate] is true. */
    fun save(profile: CustomAiConfig, activate: Boolean = true): CustomAiConfig {
        val normalized = if (profile.id.isBlank()) profile.copy(id = newId()) else profile
        val cur = _profiles.value
        // Replacement keeps the profile's position in the list; a new id is appended at the end.
        val updated = if (cur.profiles.any { it.id == normalized.id }) {
            cur.profiles.map { if (it.id == normalized.id) normalized else it }
        } else {
            cur.profiles + normalized
        }
        commit(cur.copy(profiles = updated, activeId = if (activate) normalized.id else cur.activeId))
        return normalized
    }

    /** Edit the currently active profile; a disabled result clears the active selection,
     * otherwise it is saved and activated. */
    fun update(transform: (CustomAiConfig) -> CustomAiConfig) {
        // With no active profile, transform receives a default config. If the result is enabled,
        // it is saved as a new or matching profile and gets a fresh id when its id is blank.
        val updated = transform(current)
        if (!updated.enabled) {
            activate(null)
        } else {
            save(updated, activate = true)
        }
    }

    companion object {
        private const val KEY = "config_v1"
        private const val KEY_V2 = "profiles_v2"
        private const val PREFS = "arvio_bilingual_custom_ai"
        @Volatile private var instance: CustomAiConfigStore? = null

        /**
         * Double-checked locking on the volatile field; the application context is used, so the
         * singleton keeps no reference to an Activity.
         */
        fun from(context: Context): CustomAiConfigStore = instance ?: synchronized(this) {
            instance ?: CustomAiConfigStore(
                context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            ).also { instance = it }
        }

        fun encode(c: CustomAiConfig): String = encodeJson(c).toString()

        fun decode(raw: String?): CustomAiConfig {
            if (raw.isNullOrBlank()) return CustomAiConfig()
            // Malformed JSON yields a default config rather than an exception.
            return runCatching { decodeJson(JSONObject(raw)) }.getOrNull() ?: CustomAiConfig()
        }

        fun encodeProfiles(p: CustomAiProfiles): String = JSONObject().apply {
            // A null activeId is written as an empty string, which decodeProfiles maps back to
            // null.
            put("activeId", p.activeId.orEmpty())
            val array = JSONArray()
            // Each profile is stored with enabled false; which one is enabled is carried only by
            // activeId and restored by CustomAiProfiles.active.
            p.profiles.forEach { profile -> array.put(encodeJson(profile.copy(enabled = false))) }
            put("profiles", array)
        }.toString()

        /**
         * Any parse failure yields an empty list with nothing active.
         */
        fun decodeProfiles(raw: String): CustomAiProfiles = runCatching {
            val json = JSONObject(raw)
            val array = json.optJSONArray("profiles") ?: JSONArray()
            // Entries that are not JSON objects are dropped. Profiles without an id get a new one
            // in memory, which is persisted only on the next commit.
            val profiles = (0 until array.length()).mapNotNull { index ->
                array.optJSONObject(index)?.let(::decodeJson)
            }.map { profile -> if (profile.id.isBlank()) profile.copy(id = newId()) else profile }
            // An activeId that names no surviving profile is discarded.
            val activeId = json.optString("activeId").takeIf {
                it.isNotBlank() && profiles.any { profile -> profile.id == it }
            }
            CustomAiProfiles(profiles, activeId)
        }.getOrDefault(CustomAiProfiles())

        /**
         * Missing fields fall back to empty strings, enabled false and disableThinking true.
         * maxTokens defaults to 4096 and is clamped to 256..65536, so 100000 reads as 65536 and 10
         * as 256.
         */
        fun decodeJson(o: JSONObject): CustomAiConfig = CustomAiConfig(
            id = o.optString("id"),
            name = o.optString("name"),
            enabled = o.optBoolean("enabled", false),
            protocol = AiProtocol.of(o.optString("protocol")),
            baseUrl = o.optString("baseUrl"),
            apiKey = o.optString("apiKey"),
            model = o.optString("model"),
            temperature = o.optString("temperature"),
            extraHeaders = o.optString("extraHeaders"),
            maxTokens = o.optInt("maxTokens", 4096).coerceIn(256, 65536),
            disableThinking = o.optBoolean("disableThinking", true),
            extraBody = o.optString("extraBody"),
        )

        fun encodeJson(c: CustomAiConfig): JSONObject = JSONObject().apply {
            put("id", c.id)
            put("name", c.name)
            put("enabled", c.enabled)
            // The protocol is stored by its id and read back through AiProtocol.of.
            put("protocol", c.protocol.id)
            put("baseUrl", c.baseUrl)
            put("apiKey", c.apiKey)
            put("model", c.model)
            put("temperature", c.temperature)
            put("extraHeaders", c.extraHeaders)
            put("maxTokens", c.maxTokens)
            put("disableThinking", c.disableThinking)
            put("extraBody", c.extraBody)
        }

        /**
         * Ids are the first eight characters of a random UUID.
         */
        fun newId(): String = UUID.randomUUID().toString().take(8)
    }
}
